/*
 * Receives the license-status broadcast and records success in the static isEnabled flag, which
 * other code can read. An error code of 0 sets the flag. The listed error codes take the toast
 * path, and any other code reads the status extra. Neither path resets the flag to false.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class KnoxLicenseReceiver extends BroadcastReceiver {
    /**
     * Static, so the value outlives each receiver instance. Only this class sets it, only to true,
     * so it stays false until a successful status arrives in this process.
     */
    public static boolean isEnabled = false;
    private static final String TAG = "ZKNOX";
    /**
     * Used when the intent has no error-code extra, so a missing extra falls to the default branch
     * rather than counting as success.
     */
    private int DEFAULT_ERROR_CODE = -1;
    private void showToast(Context context, int resourceId) {
        showToast(context, context.getResources().getString(resourceId));
    }

    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // A null intent, a null action or any other action is ignored.
            if (action != null && action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                if (errorCode == 0) {
                    isEnabled = true;
                    return;
                }
                switch (errorCode) {
                    case 101:
                    case 102:
                    case 201:
                    case 203:
                    case 204:
                    case 205:
                    case 301:
                    case 401:
                    case 501:
                    case 502:
                    case 601:
                        showToast(context, -1);
                        context.getString(-1);
                        return;
                    default:
                        intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                        return;
                }
            }
        }
    }
}
