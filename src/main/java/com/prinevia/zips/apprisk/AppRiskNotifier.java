/*
 * Decides when to post a reminder notification about new app-risk reports and keeps a WorkManager
 * reminder queued. refresh is the entry point: when the feature is enabled it posts the
 * notification if a scan finished after the stored shown date and at least seven days have passed
 * since it, then enqueues a reminder unless one is already waiting; when disabled it cancels
 * queued reminders, dynamic shortcuts and the notification. The shown date kept in Prefs is the
 * shared state: markShown resets it, and the due check, day count and unreported-package list all
 * read it.
 */
package com.prinevia.zips.apprisk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.smartone.zips.R;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.prefs.Prefs;
import com.prinevia.zips.ui.apprisk.AppReportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AppRiskNotifier implements AppRiskListener {
    /**
     * The same tag is used to enqueue, look up and cancel reminder work, so all three stay in
     * step.
     */
    public static final String WORK_NAME = "app_risk_reminder";

    private Context context;
    private NotificationChannel channel = null;
    /**
     * Seven days is 604,800,000 ms.
     */
    private final long thresholdMillis = TimeUnit.DAYS.toMillis(7);// Minimum staleness for a report

    public AppRiskNotifier(Context context) {
        this.context = context;
        // Registers with the app-risk source so report callbacks reach onReportAvailable.
        ZDetection.getAppRisks(context).addListener(this);
    }

    /**
     * The body is filled with the day count and the unreported-package count, so building it scans
     * every launchable package.
     */
    private Notification buildNotification(Context context) {
        NotificationCompat.Builder builder = newBuilder(context);
        builder.setSmallIcon(R.drawable.ic_running_notification);

        Intent mainIntent = new Intent(context, AppReportActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String title = context.getString(R.string.apprisk_report_notification_title);
        String message = context.getString(R.string.apprisk_report_notification_body,
            getDaysSinceLastReport(), getUnreportedPackages().size()
        );
        builder.setContentText(message);
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(message);
        builder.setStyle(big);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
        // always carries this intent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_REMINDER);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // Reposting under the same id 7690 then updates the text without sounding or vibrating
        // again.
        builder.setOnlyAlertOnce(true);
        return builder.build();
    }

    /**
     * On API 26 and above a channel is required; it is created once per instance, cached in the
     * field, and its id is reused by later builders.
     */
    private NotificationCompat.Builder newBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                channel = new NotificationChannel(
                    context.getString(R.string.apprisk_divider_report),
                    context.getString(R.string.show_threats),
                    NotificationManager.IMPORTANCE_HIGH);
                // The importance registered is the default level set here, replacing the high
                // level given to the constructor.
                channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            return new NotificationCompat.Builder(context, channel.getId());
        } else {
            return new NotificationCompat.Builder(context);
        }
    }

    /**
     * Any failure from WorkManager is ignored, so refresh still goes on to remove shortcuts and
     * the notification.
     */
    private void cancelReminder() {
        try {
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_NAME);
        } catch (Throwable th) {
        }
    }

    private void removeShortcuts() {
        // ShortcutManager is only available from API 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager mgr = context.getSystemService(ShortcutManager.class);
            if (mgr != null) {
                mgr.removeAllDynamicShortcuts();
            }
        }
    }

    private boolean hasNewReport() {
        boolean result = getLastScanDate() > getLastShownDate();
        String message = "hasNewReport: " + result;
        return result;
    }

    private boolean isOverThreshold() {
        // Example: shown eight days ago gives 691,200,000 ms, which is at least the threshold, so
        // true; with no stored date the default is the current time, so the gap is about zero and
        // the result is false.
        boolean result = System.currentTimeMillis() - getLastShownDate() >= thresholdMillis;
        String message = "isOverThreshold(): " + result;
        return result;
    }

    /**
     * Blocks the calling thread on the future; only ENQUEUED work counts, so running, finished or
     * cancelled reminders do not stop a new one, and any exception is treated as none queued.
     */
    private boolean hasEnqueuedReminder() {
        Future<List<WorkInfo>> infos = WorkManager.getInstance(context).getWorkInfosByTag(WORK_NAME);
        try {
            if (infos.get().size() > 0) {
                for (WorkInfo info : infos.get()) {
                    String message = "\tSTATE=" + info.getState();
                    if (info.getState() == WorkInfo.State.ENQUEUED) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            String message = "\tException: " + ex;
        }
        return false;
    }

    private void clearState() {
        // No state to clear.
    }

    private boolean shouldNotify() {
        return hasNewReport() && isOverThreshold();
    }

    private void postNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Id 7690 is the same one dismissNotification cancels.
            manager.notify(7690, buildNotification(context));
        }
    }

    void notifyIfDue() {
        if (isEnabled()) {
            if (shouldNotify()) {
                postNotification();
            }
        }
    }

    /**
     * Deletes the notification with the specified tag
     */
    public void cancelNotification(String tag) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Only removes a notification posted with this tag and id 7691, not the reminder
            // notification.
            manager.cancel(tag, 7691);
        }
    }

    /**
     * Deletes the report ready notification
     */
    public void dismissNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(7690);
        }
    }

    public List<String> getLaunchablePackages() {
        return ApkUtil.getAllLaunchablePackages(context, false);
    }

    /**
     * A package is listed only if it was installed or updated after the shown date and its cached
     * report is also newer; packages with no cached report are left out.
     */
    public List<String> getUnreportedPackages() {
        List<String> newPackages = new ArrayList<>();

        for (String packageName : getLaunchablePackages()) {
            if (ApkUtil.getInstallUpdateDate(context, packageName) > getLastShownDate()) {
                AppRisk appRisk = ZDetectionInternal.getAppRiskManager(context).getCached(packageName);
                if (appRisk != null && appRisk.getReportDate() > getLastShownDate()) {
                    newPackages.add(packageName);
                }
            }
        }

        return newPackages;
    }

    /**
     * Example: 12 hours gives 1, and 2.5 days gives 2, because toDays truncates.
     */
    public int getDaysSinceLastReport() {
        long elapsed = System.currentTimeMillis() - getLastShownDate();
        if (elapsed < TimeUnit.DAYS.toMillis(1)) {
            return 1;// show 1 for less than 1 day
        } else {
            return (int) TimeUnit.MILLISECONDS.toDays(elapsed);
        }
    }

    public long getLastScanDate() {
        return ZipsStatistics.getLStat("STAT_APPRISK_SCAN_DATE");
    }

    public long getLastShownDate() {
        // With no stored value the current time is returned, so a first run counts as just shown.
        return Prefs.getLong("APP_RISK_SHOWN_DATE", System.currentTimeMillis());
    }

    public void refresh() {
        if (isEnabled()) {
            clearState();
            notifyIfDue();
            // Skipping when one is already queued keeps a single reminder chain alive.
            if (!hasEnqueuedReminder()) {
                scheduleReminder();
            }
        } else {
            cancelReminder();
            removeShortcuts();
            dismissNotification();
        }
    }

    public boolean isEnabled() {
        return ZipsStatistics.getBooleanStat("STAT_APPRISK_ENABLED", false);
    }

    /**
     * Enqueues a one-time reminder for 10:30; the worker schedules the next one when it runs.
     */
    void scheduleReminder() {
        try {
            WorkManager wm = WorkManager.getInstance(context);
            // If enqueuing fails it is ignored, and the next refresh finds nothing queued and
            // tries again.
            wm.enqueue(AppRiskReminderWorker.buildRequest(WORK_NAME, 10, 30));
        } catch (Throwable th) {
        }
    }

    public void markShown() {
        // Resetting the date makes hasNewReport false until the next scan and restarts the
        // seven-day window.
        Prefs.putLong("APP_RISK_SHOWN_DATE", System.currentTimeMillis());
    }

    @Override
    public void onReportAvailable(AppRisk appRisk) {
        String message = "onReportAvailable: " + appRisk;
    }
}
