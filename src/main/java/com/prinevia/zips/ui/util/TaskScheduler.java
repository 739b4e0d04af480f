package com.prinevia.zips.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class TaskScheduler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    public static void runDelayed(Runnable task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }
}
