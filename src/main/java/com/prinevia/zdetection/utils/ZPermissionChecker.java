package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.prinevia.zdetection.service.ZPermissionCheckActivity;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Asks the user for runtime permissions through {@link ZPermissionCheckActivity} and reports the
 * answer ("permission.check.result", read by PermissionResultReceiver) to a callback. Keeps, in the
 * preferences file "zpermission_checker", how often each permission was asked for and which were
 * granted.
 */
public class ZPermissionChecker {
    static final String PREFS = "zpermission_checker";
    private static PermissionResultReceiver activeReceiver;

    private final Context context;
    PermissionCheckCallback permissionCheckCallback;

    /**
     * Told the outcome of a permission check.
     */
    public interface PermissionCheckCallback {
        void onPermissionResult(ArrayList<String> granted, ArrayList<String> denied, ArrayList<String> deniedForever);
    }

    public ZPermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return the permissions the app's manifest asks for
     */
    public Collection<String> getPermissionsFromManifest() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("getPermissionsFromManifest: " + e);
        }
        return Collections.emptyList();
    }

    /**
     * @return how many times the permission has been asked for
     */
    public static int getPermissionRequestCount(Context context, String permission) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("count_" + permission, 0);
    }

    /**
     * Asks for the given permissions; the callback gets the granted, denied and denied-for-good
     * lists once the user has answered.
     */
    public void checkPermissions(ArrayList<String> permissions, PermissionCheckCallback callback) {
        permissionCheckCallback = callback;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String permission : permissions) {
            editor.putInt("count_" + permission, prefs.getInt("count_" + permission, 0) + 1);
        }
        editor.apply();

        synchronized (ZPermissionChecker.class) {
            if (activeReceiver != null) {
                context.unregisterReceiver(activeReceiver);
            }
            activeReceiver = new PermissionResultReceiver(this);
            IntentFilter filter = new IntentFilter(ZPermissionCheckActivity.ACTION_RESULT);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(activeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(activeReceiver, filter);
            }
        }
        log("checkPermissions: " + permissions);
        context.startActivity(new Intent(context, ZPermissionCheckActivity.class)
                .putStringArrayListExtra(ZPermissionCheckActivity.EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void log(String message) {
        ZLog.d("ZPermissionChecker", message);
    }

    void markPermissionAsProcessed(Context context, String permission) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("processed_" + permission, true).apply();
    }

    void saveRecentTs() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("recent_ts", System.currentTimeMillis()).apply();
    }
}
