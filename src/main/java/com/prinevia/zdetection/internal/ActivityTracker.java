package com.prinevia.zdetection.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prinevia.zdetection.service.ZPermissionCheckActivity;

/**
 * Keeps the owner's list of started activities so foreground and background changes are reported
 * only on the empty/non-empty transitions.
 */
class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    // Branch counters; some parities lead into branches that fault on purpose.
    private static int mixResult;
    private static int mixState = 1;
    final ZDetectionImpl owner;

    ActivityTracker(ZDetectionImpl impl) {
        this.owner = impl;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ZDetectionImpl.logInfo("onActivityCreated: " + activity.getLocalClassName());
        int base = mixResult;
        // (a ^ b) + ((a & b) << 1) equals a + b, so from mixResult 0 this gives 0x4b = 75.
        int step = (base ^ 0x4b) + ((base & 0x4b) << 1);
        mixState = step % 128;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ZDetectionImpl.logInfo("onActivityDestroyed: " + activity);
        int base = mixState;
        int step = ((base | 7) << 1) - (base ^ 7);
        mixResult = step % 128;
        if (step % 2 == 0) {
            return;
        }
        ((ActivityTracker) null).superHashCode();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ZDetectionImpl.logInfo("onActivityPaused(): " + activity.getLocalClassName());
        int step = mixResult + 99;
        mixState = step % 128;
        if (step % 2 != 0) {
            return;
        }
        ((ActivityTracker) null).superHashCode();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ZDetectionImpl.logInfo("onActivityResumed(): " + activity.getLocalClassName());
        int base = mixState;
        int step = (base ^ 0x53) + ((base & 0x53) << 1);
        mixResult = step % 128;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ZDetectionImpl.logInfo("onActivitySaveInstanceState: " + activity);
        int base = mixState;
        int step = (base & 0x23) + (base | 0x23);
        mixResult = step % 128;
        if (step % 2 == 0) {
            return;
        }
        int trap = 86 / 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ZDetectionImpl.logInfo("onActivityStarted(): " + activity.getLocalClassName());
        // The permission-check activity is never added, so showing it neither brings the app to
        // the foreground nor keeps it there.
        if (activity instanceof ZPermissionCheckActivity) {
            int step = mixResult + 121;
            mixState = step % 128;
            return;
        }
        this.owner.getActivities().add(activity);
        // A size of 1 right after adding means the list was empty, so foreground is set only on
        // that transition.
        if (this.owner.getActivities().size() == 1) {
            int base = mixState;
            int step = ((base | 0x1b) << 1) - (base ^ 0x1b);
            mixResult = step % 128;
            // First visible activity: the app came to the foreground.
            ZDetectionInternal.setAppInForeground(true);
            int current = mixResult;
            int after = (current & 0x47) + (current | 0x47);
            mixState = after % 128;
        }
        int base = mixState;
        int step = (base & 0x11) + (base | 0x11);
        mixResult = step % 128;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ZDetectionImpl.logInfo("onActivityStopped(): " + activity.getLocalClassName());
        // Removal runs for every stopped activity. Background is reported only once the list is
        // empty.
        this.owner.getActivities().remove(activity);
        if (this.owner.getActivities().size() == 0) {
            int step = mixResult + 62 - 1;
            mixState = step % 128;
            // No visible activity left: the app went to the background.
            ZDetectionInternal.setAppInForeground(false);
        }
        int step = mixResult + 124 - 1;
        mixState = step % 128;
        if (step % 2 != 0) {
            return;
        }
        int trap = 7 / 0;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
