/*
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (not served by any registry).
 * Samsung's licence server can't be had, so every licence request is refused: like the real
 * manager it answers with the KNOX_LICENSE_STATUS broadcast to the calling app, always carrying
 * the error code ERROR_INVALID_LICENSE. No key passes.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    private static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    private static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey) {
        refuse();
    }

    public void deActivateLicense(String licenseKey) {
        refuse();
    }

    private void refuse() {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.setPackage(context.getPackageName());
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        status.putExtra(EXTRA_LICENSE_STATUS, "fail");
        context.sendBroadcast(status);
    }
}
