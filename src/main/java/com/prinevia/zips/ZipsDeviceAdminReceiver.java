/*
 * Receives the system's device-admin lifecycle broadcasts for this app. It warns before admin
 * rights are removed, and it shows a toast and updates the static deviceAdminEnabled flag when
 * those rights are granted or removed. On enabling it also calls KnoxManager.activateLicense. The
 * password callbacks only log and then defer to the base class.
 */
package com.prinevia.zips;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.smartone.zips.R;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zlog.ZLog;

public class ZipsDeviceAdminReceiver extends DeviceAdminReceiver {

    /**
     * true if the user has activated the zcore device admin
     */
    public static boolean deviceAdminEnabled = false;

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // prompt the user to not disable the device admin
        ZLog.d("zcoreDeviceAdminReceiver", "type", "onDisableRequested");
        // The system shows the returned text in the confirmation dialog when the user tries to
        // deactivate this admin.
        CharSequence warning = context.getString(R.string.zcore_device_administration_should_not_be_disabled);
        return warning;
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

        ZLog.w("zcoreDeviceAdminReceiver", "type", "onDisabled");
        Toast.makeText(context, R.string.zcore_device_admin_disabled, Toast.LENGTH_LONG).show();

        // Cleared before super.onDisabled, so the flag is already false when the base class
        // handles the broadcast.
        deviceAdminEnabled = false;

        super.onDisabled(context, intent);

    }

    @Override
    public void onEnabled(Context context, Intent intent) {

        ZLog.i("zcoreDeviceAdminReceiver", "type", "onEnabled");
        Toast.makeText(context, R.string.zcore_device_admin_enabled, Toast.LENGTH_LONG).show();
        // The flag lives only in memory and changes only in these callbacks, so in a new process
        // it reads false until onEnabled runs again. ZipsDeviceAdmin.isDeviceAdminActive queries
        // the system instead.
        deviceAdminEnabled = true;

        ZLog.e("ACTIVATE KNOX LICENSE UI");
        // Runs on every enable broadcast, after the flag is set and the toast is shown.
        KnoxManager.activateLicense(context);

        super.onEnabled(context, intent);

    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {

        ZLog.i("zcoreDeviceAdminReceiver", "type", "onPasswordChanged");
        super.onPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {

        ZLog.i("zcoreDeviceAdminReceiver", "type", "onPasswordFailed");
        super.onPasswordFailed(context, intent);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {

        ZLog.i("zcoreDeviceAdminReceiver", "type", "onPasswordSucceeded");
        super.onPasswordSucceeded(context, intent);
    }
}
