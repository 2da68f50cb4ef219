/*
 * Runs one permission request per launch. onCreate reads the names from the intent and asks for
 * all of them at once, and the result callback folds the grant codes into one result. onDestroy
 * reports DESTROY only if no answer came first, so PermissionsUtil hears one result per instance.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.PermissionsUtil;

import java.util.ArrayList;

/**
 * Asks the user for the permissions in its intent and reports the answer to PermissionsUtil:
 * SUCCESS when all are granted, FAIL otherwise, DESTROY when it ends without an answer.
 */
public class GetPermissionsActivity extends Activity {
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(PermissionsUtil.PERMISSIONS_EXTRA);
        // The intent must carry the list under PERMISSIONS_EXTRA. The request code is fixed at 1
        // and is never checked in the callback.
        requestPermissions(permissions.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, starts and stays FAIL.
        // Otherwise the result starts as SUCCESS and any code that is not granted turns it into
        // FAIL, so [GRANTED, DENIED] gives FAIL.
        PermissionsUtil.PermissionResult result = (grantResults.length > 0)
                ? PermissionsUtil.PermissionResult.SUCCESS : PermissionsUtil.PermissionResult.FAIL;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PermissionsUtil.PermissionResult.FAIL;
            }
        }
        // Set before reporting and finishing, so the onDestroy that follows does not also report
        // DESTROY.
        answered = true;
        PermissionsUtil.onRequestPermissionResult(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (!answered) {
            PermissionsUtil.onRequestPermissionResult(PermissionsUtil.PermissionResult.DESTROY);
        }
        super.onDestroy();
    }
}
