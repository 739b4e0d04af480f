/*
 * Runs as a WorkManager job that stays alive for at most ten minutes, waking every ten seconds to
 * ask DetectionWorkerManager whether a newer worker exists and stepping aside if so. It reports
 * its start and each way it stops to that manager, which can read getStartTime and getFirstTag to
 * tell workers apart.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prinevia.zlog.ZLog;

import java.util.concurrent.TimeUnit;

public class DetectionWorker extends Worker {
    /**
     * Set at the start of doWork; zero until then.
     */
    private long startTime;

    public DetectionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        logMessage("onStopped: " + getTags());
        // The manager is told here as well as at the end of doWork, so a cancelled worker is
        // reported too, not only a finished one.
        DetectionWorkerManager.getInstance().onWorkerStopped(this);
    }

    private void logMessage(String message) {
        ZLog.i("DetectionWorker[" + hashCode() + "]: " + message);
    }

    @Override
    public ListenableWorker.Result doWork() {
        logMessage("doWork: " + getTags());
        startTime = System.currentTimeMillis();

        DetectionWorkerManager.getInstance().onWorkerStarted(this);

        try {
            long totalTimer = TimeUnit.MINUTES.toMillis(10);

            // With a 600,000 ms budget and 10,000 ms sleeps, the loop checks for a newer worker
            // about 60 times at most.
            while (System.currentTimeMillis() - startTime < totalTimer) {
                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(10));
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues, so only the timer, a
                    // newer worker or another throwable ends the wait.
                    logMessage("\tException: " + e);
                } catch (Throwable t) {
                    logMessage("\tException:" + t);
                    final StackTraceElement[] stackTraceElements = t.getStackTrace();
                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        logMessage("\t" + stackTraceElement);
                    }
                    break;
                }

                // if there is a new worker...stop this one...
                if (DetectionWorkerManager.getInstance().hasEntryAfter(this)) {
                    logMessage("\tThere is a newer worker ready. Stopping this instance: " + getTags());
                    break;
                }
            }

            DetectionWorkerManager.getInstance().onWorkerStopped(this);
            logMessage("\tSuccess.");
            return ListenableWorker.Result.success();
        } catch (Throwable e) {
            logMessage("\tException: " + e);
            DetectionWorkerManager.getInstance().onWorkerStopped(this);
            throw e;
        }
    }

    long getStartTime() {
        return startTime;
    }

    String getFirstTag() {
        // Tag order follows the iteration order of getTags(); an untagged worker yields an empty
        // string.
        String[] tags = (String[]) getTags().toArray(new String[0]);
        if (tags.length > 0) {
            return tags[0];
        }

        return "";
    }
}
