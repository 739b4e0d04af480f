/*
 * Runs background work on one lazily created scheduled thread. scheduleTask, reached through the
 * shared getInstance object, logs each request, drops null tasks with a warning, and hands the
 * rest to the executor either at once or after a delay in milliseconds. Because one thread serves
 * all tasks, they run one after another.
 */
package com.prinevia.zdetection.utils;

import com.prinevia.zlog.ZLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadingHelper {

    private final Object lock = new Object();

    // Counters mixed on every call; some parities lead into deliberate null dereferences.
    private static int state = 1;
    private static int tempState;

    static {
        // Evaluates to 0 + 22 - 1 = 21, so state starts at 21.
        int next = 0 - -22 - 1;
        state = next % 128;
    }

    private static ThreadingHelper instance;

    /**
     * Static, so every helper instance shares one executor; it is created on first use and never
     * shut down here.
     */
    private static ScheduledExecutorService executor;

    private static Runnable prepare(Runnable runnable) {
        int next = tempState + 88 - 1;
        state = next % 128;
        next = tempState + 108 - 1;
        state = next % 128;
        if (next % 2 == 0) {
            Object[] obj = null;
            int i = obj.length;
        }
        return runnable;
    }

    public static ThreadingHelper getInstance() {
        int next = state + 74 - 1;
        tempState = next % 128;
        if (ThreadingHelper.instance == null) {
            ThreadingHelper.instance = new ThreadingHelper();
        }
        next = state + 117;
        tempState = next % 128;
        return ThreadingHelper.instance;
    }

    private ScheduledExecutorService getExecutor() {
        // The lock makes the null check and creation one step for callers sharing this instance.
        synchronized (lock) {
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }

            return executor;
        }
    }

    public void scheduleTask(Runnable task, long msec) {
        logInfo("submit: " + task + " delay=" + msec);

        if (task == null)
        {
            logWarning("Null task was passed in...");
            int length = ((tempState | 63) << 1) - (tempState ^ 63);
            state = length % 128;
            return;
        }

        int next = tempState + 18 - 1;
        state = next % 128;

        try {
            // A delay of zero or less always goes to submit; a positive delay is scheduled, except
            // that a 1 ms delay is also submitted at once when next is even.
            if (!((next % 2 == 0) ? (msec <= 1) : (msec <= 0)))
            {
                getExecutor().schedule(prepare(task), msec, TimeUnit.MILLISECONDS);
            }
            else
            {
                getExecutor().submit(prepare(task));
                return;
            }
        } catch (Throwable t) {
            return;
        }
        next = tempState + 71;
        state = next % 128;
    }

    private static void logInfo(String msg) {
        ZLog.i("ThreadingHelper: " + msg);
        int length = ((state | 5) << 1) - (state ^ 5);
        tempState = length % 128;
        if (length % 2 != 0) {
            ((ThreadingHelper) null).superHashCode();
        }
    }

    private static void logWarning(String msg) {
        ZLog.w("ThreadingHelper: " + msg);
        int length = (state & 25) + (state | 25);
        tempState = length % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
