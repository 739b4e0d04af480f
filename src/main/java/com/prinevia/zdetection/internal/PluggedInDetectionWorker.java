package com.prinevia.zdetection.internal;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.prinevia.config.Version;
import com.prinevia.zlog.ZLog;

import java.util.concurrent.TimeUnit;

/**
 * Self-rescheduling worker. Every run queues the next one before it decides whether to do any
 * work.
 */
public class PluggedInDetectionWorker extends DetectionWorker {

    public PluggedInDetectionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Queues a request under the unique name plugged_in_worker. REPLACE cancels any request under
     * that name, a running one too, so at most one stays queued; APPEND runs the request only after
     * the current one finishes, and with this WorkManager version it fails or is cancelled with a
     * failed or cancelled chain.
     */
    static void enqueueWork(Context context, int delayMinutes, ExistingWorkPolicy policy) {
        logMessage("queue: " + delayMinutes);
        // schedule the next iteration
        WorkManager.getInstance(context)
                .enqueueUniqueWork("plugged_in_worker", policy,
                        new OneTimeWorkRequest.Builder(PluggedInDetectionWorker.class)
                              .addTag("plugged_in_worker")
                              .setConstraints(new Constraints.Builder().setRequiresCharging(true).build())
                                .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                              .build());
    }

    private static void logMessage(String message) {
        ZLog.i("PluggedInDetectionWorker: " + message);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        logMessage("onStopped: " + getTags());
    }

    @Override
    public ListenableWorker.Result doWork() {
        logMessage("\tdoWork");
        Version.IS_RELEASE_VER.booleanValue();
        // Queued before the work starts; appended, so the next request runs once this run has
        // finished.
        enqueueWork(getApplicationContext(), 15, ExistingWorkPolicy.APPEND);

        // Skips when another detection worker is active, and still returns a result, so the queued
        // chain goes on.
        if(!DetectionWorkerManager.getInstance().hasActiveWorker()) {
            logMessage("\tNo worker is running... do work now.");
            return super.doWork();
        } else {
            logMessage("\tWorker is already running... ");

            return ListenableWorker.Result.success();
        }
    }
}
