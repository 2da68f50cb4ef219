/*
 * Int result codes used by ApiResponse: zero for success, negative values for each failure kind.
 * SOURCE retention means the IntDef only drives lint checks and is absent at runtime.
 */
package com.pridalio.android.push.api;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        ResultCode.SUCCESS,

        ResultCode.JSON_ERROR,
        ResultCode.HTTP_ERROR,
        ResultCode.RESPONSE_PARSE_ERROR,
        ResultCode.REQUEST_JSON_ERROR,
        ResultCode.IO_ERROR
})
@Retention(RetentionPolicy.SOURCE) public @interface ResultCode {
    int SUCCESS = 0;

    int IO_ERROR = -1;
    int REQUEST_JSON_ERROR = -2;
    int RESPONSE_PARSE_ERROR = -3;
    int HTTP_ERROR = -4;
    int JSON_ERROR = -5;
}
