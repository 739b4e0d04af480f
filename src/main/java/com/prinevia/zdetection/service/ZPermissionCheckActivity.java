package com.prinevia.zdetection.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.prinevia.zlog.ZLog;

import java.util.ArrayList;

/**
 * A screen without content that asks the user for the permissions it is started with
 * ({@link #EXTRA_PERMISSIONS}) and broadcasts the answer within the app: action
 * {@link #ACTION_RESULT} with the lists "granted_key", "denied_key" and "denied_dont_ask_key"
 * (always all three). Permissions already granted are not asked for again.
 */
public class ZPermissionCheckActivity extends Activity {
    public static final String ACTION_RESULT = "permission.check.result";
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 4711;

    private final ArrayList<String> granted = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ArrayList<String> missing = new ArrayList<>();
        if (asked != null) {
            for (String permission : asked) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            sendResult(new ArrayList<String>(), new ArrayList<String>());
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                denied.add(permissions[i]);
            } else {
                // Denied with no rationale to show: the user chose not to be asked again.
                deniedForever.add(permissions[i]);
            }
        }
        sendResult(denied, deniedForever);
    }

    private void sendResult(ArrayList<String> denied, ArrayList<String> deniedForever) {
        ZLog.d("ZPermissionCheckActivity", "granted=" + granted, "denied=" + denied, "deniedForever=" + deniedForever);
        sendBroadcast(new Intent(ACTION_RESULT)
                .setPackage(getPackageName())
                .putStringArrayListExtra("granted_key", granted)
                .putStringArrayListExtra("denied_key", denied)
                .putStringArrayListExtra("denied_dont_ask_key", deniedForever));
        finish();
    }
}
