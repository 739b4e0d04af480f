package com.prinevia.zips.ui.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.smartone.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zlog.ZLog;

/**
 * Helpers for the app's own activities.
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Enables or disables an activity declared in the manifest, without killing the app.
     */
    public static void setComponentEnabled(Class<?> component, boolean enable) {
        Context context = ZipsApp.getInstance().getApplicationContext();
        int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ZLog.d("ActivityUtils", "setComponentEnabled", component.getName(), enable);
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                newState, PackageManager.DONT_KILL_APP);
    }

    /**
     * Common set-up of an app screen once its content view is set: the app's name as title.
     */
    public static void initActivity(Activity activity) {
        activity.setTitle(R.string.app_name);
    }
}
