/*
 * The read-only maintenance part of the launching reply. The dates and the timezone are kept as
 * the strings received, without parsing, so the caller does any formatting or comparing. The local
 * begin and end dates are stored next to beginDate and endDate, not derived from them.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The maintenance window. pageTypeCode "URL" or "URL_PARAM" sends the user to url; any other
 * type shows these fields in the maintenance page.
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    private String url;
    private String pageTypeCode;
    private String message;
    private String beginDate;
    private String endDate;
    /**
     * Nothing here converts with it. localBeginDate and localEndDate are separate fields, not
     * computed from this.
     */
    private String timezone;
    private String localBeginDate;
    private String localEndDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocalBeginDate() {
        return localBeginDate;
    }

    public String getLocalEndDate() {
        return localEndDate;
    }
}
