/*
 * WorkManager worker for the daily app-risk reminder, and the builder for its one-time request.
 * doWork asks the app's AppRiskNotifier to post if due and then enqueues the next request, so the
 * schedule is a chain of one-shot jobs. When the app has no notifier, nothing is posted and the
 * chain stops. It reports success in every case.
 */
package com.prinevia.zips.apprisk;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prinevia.zips.ZipsApp;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AppRiskReminderWorker extends Worker {
    public AppRiskReminderWorker(
        Context context,
        WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String message = "doWork: " + getId();
        if (ZipsApp.getInstance().getAppRiskNotifier() != null) {
            ZipsApp.getInstance().getAppRiskNotifier().notifyIfDue();
            ZipsApp.getInstance().getAppRiskNotifier().scheduleReminder();
        }
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        String message = "onStopped: " + getId();
    }

    /**
     * Example for 10:30: at 10:29 the check is 29 + 1 >= 30, so the run moves to tomorrow at
     * 10:30. At 10:28 the check is 29 < 30, so the run is today and the delay is about two
     * minutes. Calendar.add rolls over month and year ends.
     */
    static OneTimeWorkRequest buildRequest(String name, int hour, int minute) {
        // Delay until the next hour:minute; if that time has (almost) passed today, use tomorrow.
        Calendar c = Calendar.getInstance();
        long nowMillis = c.getTimeInMillis();
        if (c.get(Calendar.HOUR_OF_DAY) > hour ||
            (c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) + 1 >= minute)) {
            c.add(Calendar.DATE, 1);
        }

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Measured from the time read before the fields were changed, so the seconds and
        // milliseconds already passed today are subtracted.
        long initialDelay = c.getTimeInMillis() - nowMillis;
        String message = "create(" + name + ") for " + TimeUnit.MILLISECONDS.toMinutes(initialDelay) + " minutes from now";

        return new OneTimeWorkRequest.Builder(AppRiskReminderWorker.class)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .addTag(name)
            .build();
    }
}
