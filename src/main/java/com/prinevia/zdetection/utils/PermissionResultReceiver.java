/*
 * Handles the broadcast with action "permission.check.result" on behalf of a ZPermissionChecker.
 * It reads granted, denied and denied-forever permission names from three string-list extras and
 * logs each name both locally and as a ZDetectionInternal event. Only granted names are marked as
 * processed. It then calls the checker's saveRecentTs and hands all three lists to the checker's
 * permissionCheckCallback, if one is set.
 */
package com.prinevia.zdetection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.util.ArrayList;

class PermissionResultReceiver extends BroadcastReceiver {
    /**
     * The owning checker; its permissionCheckCallback is read at receive time, so a callback set
     * after construction but before the broadcast is still used.
     */
    final ZPermissionChecker checker;

    PermissionResultReceiver(ZPermissionChecker checker){
        this.checker = checker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checker.log("Received: " + intent.getAction());

        // Only permission check results are handled
        if (intent.getAction() == null || !intent.getAction().equals("permission.check.result")) {
            // Any other action, or a missing one, is ignored without touching the checker.
            return;
        }

        ArrayList<String> permissionsGranted = intent.getStringArrayListExtra("granted_key");
        ArrayList<String> permissionsDenied = intent.getStringArrayListExtra("denied_key");
        ArrayList<String> permissionsDeniedForever = intent.getStringArrayListExtra("denied_dont_ask_key");


        // Print out the permissions that were granted
        for (String perm : permissionsGranted) {
            checker.log("Permission Granted: " + perm);
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Permission granted: " + perm);

            // Denied and denied-forever names below are only logged, at WARNING level, and are not
            // marked.
            checker.markPermissionAsProcessed(context, perm);
        }

        // Print out the permissions that were denied
        for (String perm : permissionsDenied) {
            checker.log("Permission Denied: " + perm);
            ZDetectionInternal.logEvent(ZLogLevel.WARNING, "Permission denied: " + perm);
        }

        for (String perm : permissionsDeniedForever) {
            checker.log("Permission Denied Don't Ask: " + perm);
            ZDetectionInternal.logEvent(ZLogLevel.WARNING, "Permission denied forever: " + perm);
        }

        checker.log("Processed all permission responses..");

        // Runs once per handled broadcast, after every list is walked and before the callback.
        checker.saveRecentTs();

        // Report the result to the callback
        if (!(checker.permissionCheckCallback == null)) {
            checker.permissionCheckCallback.onPermissionResult(permissionsGranted, permissionsDenied, permissionsDeniedForever);

        } else {
            // The lists are then dropped, though the marks and timestamp are already saved.
            checker.log("permissionCheckCallback is NULL");
        }
    }
};
