/*
 * Asks the user to make ZipsDeviceAdminReceiver an active device administrator, and offers static
 * helpers that rely on that role. The activity shows a blank view, starts the system's
 * add-device-admin screen with an explanation string, and finishes when that screen returns,
 * whatever the user chose. The static flag is true from onCreate until finish. isDeviceAdminActive
 * asks DevicePolicyManager about the receiver, and lockDeviceWithPassword locks the screen and can
 * also set a new password.
 */
package com.prinevia.zips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.smartone.zips.R;
import com.prinevia.zlog.ZLog;

@SuppressLint("NewApi")
public class ZipsDeviceAdmin extends Activity {

    public static boolean flag = false;

    public static boolean isDeviceAdminActive(Context context) {

        DevicePolicyManager devicePolicyManager;
        ComponentName activeAdmin;

        devicePolicyManager
                = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        activeAdmin
                = new ComponentName(context, ZipsDeviceAdminReceiver.class);

        return devicePolicyManager.isAdminActive(activeAdmin);
    }

    public static boolean lockDeviceWithPassword(Context context, String password) throws Exception {

        DevicePolicyManager devicePolicyManager
                = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // lockNow throws SecurityException unless the app is an active admin holding the
        // force-lock policy; the caller receives it through the throws clause.
        devicePolicyManager.lockNow();

        // A null or empty password only locks the device and reports true; otherwise the result is
        // resetPassword's own success value.
        if (password == null || password.length() == 0) {
            return true;
        }

        return devicePolicyManager.resetPassword(password, 0);

    }

    @Override
    public void finish() {
        super.finish();
        flag = false;
        ZLog.i("[ADMIN] flag set to " + flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 672 must match the request code passed to startActivityForResult in onCreate; the result
        // code and data are ignored.
        if (requestCode == 672) {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and cleared in finish, so it stays true for as long as the
        // system prompt is in front.
        flag = true;
        ZLog.i("[ADMIN] flag setting showing flag");

        super.onCreate(savedInstanceState);
        setContentView(new View(this));

        try {

            ComponentName deviceAdmin = new ComponentName(this, ZipsDeviceAdminReceiver.class);
            Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    this.getString(R.string.zips_device_administration_must_be_enabled_for_zips_to_fully_protect_this_device_));
            this.startActivityForResult(intent, 672);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
