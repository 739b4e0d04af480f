/*
 * Reacts to package install and removal broadcasts by queuing each one on a lazily created
 * single-thread executor and then routing it by action. For an added package, every package
 * sharing its UID goes to the app risk manager once the signature whitelist is refreshed. For a
 * removed package, its scan record is dropped, its open app threats are marked mitigated, Knox
 * restrictions may be lifted, and an uninstall event is sent. A pending-event counter guarded by
 * the class lock decides when the executor is shut down.
 */
package com.prinevia.zdetection.vulntests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prinevia.zdetection.SignatureWhitelist;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles package added / removed broadcasts on a single background executor.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    /**
     * Created on demand in onReceive, then shut down and cleared once pendingEvents reaches zero;
     * it is read and written only under the class lock.
     */
    private ExecutorService executor;
    /**
     * Count of events submitted to the executor that have not yet finished in dispatchIntent.
     */
    private int pendingEvents = 0;

    private void handlePackageAdded(Context context, Intent intent) {
        try {
            // A missing UID gives -1, which normally maps to no packages, so nothing is reported.
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            logInfo("\tdoAddedCheck: " + intent);
            // Every package sharing the UID is reported, not only the one named in the intent
            // data.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages != null) {
                if (packages.length > 0) {
                    //this is an app being added
                    List<String> addedPackages = new ArrayList<>();
                    Collections.addAll(addedPackages, packages);

                    notifyPackagesAdded(context, addedPackages);
                }
            }
        } catch (Exception e) {
        }
    }

    private void handlePackageRemoved(Context context, Intent intent) {
        logInfo("\tdoRemovedCheck: " + intent);

        if (intent == null || intent.getData() == null) {
            logInfo("\t\tIntent isn't valid. Ignoring.");
            return;
        }
        try {
            // For a package URI, the scheme-specific part is the bare package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();

            logInfo("\t\tRemoved package: package=" + packageName);

            // Removes the stored last-scan entry keyed by this package name.
            context.getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE).edit().remove(packageName).apply();
            //Mark any unmitigated threats of the removed app as mitigated
            boolean autoMitigationExecuted = false;
            List<Threat> threats = ThreatUtil.getAllAppThreats();
            logInfo("\t\tThreat Log: " + "count=" + threats.size());
            for (Threat threat : threats) {
                if (threat.isMitigated()) {
                    continue;
                }
                if (TextUtils.equals(threat.getPackageName(), packageName)) {
                    // Threats whose malware path is in the download directory stay open; only the
                    // other threats count as resolved by the uninstall.
                    if (!ApkUtil.isInDownloadDirectory(threat.getMalwarePath())) {
                        logInfo("\t\t\tUninstalled an app in the app list event! : " + threat.getPackageName());
                        threat.setAppMitigated(context, Threat.AppMitigationReason.UNINSTALLED);
                        autoMitigationExecuted = true;
                    }
                }
            }

            // The refresh and Knox steps run only if at least one threat was just mitigated. For
            // example, removing an app with two open threats marks both, then lifts its
            // restrictions once.
            if (autoMitigationExecuted) {
                SignatureWhitelist.instance.refresh(context);
                KnoxManager.allowPackageTraffic(context, packageName);
                KnoxManager.allowApp(context, packageName);
                KnoxManager.enableApp(context, packageName);
            }

            //only execute ZDetection app related tasks if ZDetection is started(has auth token)
            if (ZDetectionInternal.hasAuthToken(context)) {
                // The risk manager is told only once ZDetection holds an auth token.
                ZDetectionInternal.getAppRiskManager(context).packageRemoved(packageName);
            }

            // Sent for every removal that gets this far, whether or not any threats matched.
            notifyUninstalled(packageName);
        } catch (Exception e) {
        }
    }

    private void notifyUninstalled(String packageName) {
        ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder()
                .setAppUninstalled(ZipsZcloud.zEventAppUninstalled.newBuilder()
                        .setPackageName(packageName)
                        .build()
                )
                .build();
        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_APP_UNINSTALLED, event);
    }

    static void logInfo(String msg) {
        ZLog.i("PackageAddedReceiver: " + msg);
    }

    static void logWarning(String msg) {
        ZLog.w("PackageAddedReceiver: " + msg);
    }

    final void dispatchIntent(Context context, Intent intent) {
        if (ZDetection.isEmulator(context)) {
            logInfo("Device is emulator, ignoring");
            return;
        }

        // A PACKAGE_REMOVED broadcast with EXTRA_REPLACING set is an update in progress, so it is
        // not treated as a removal; PACKAGE_FULLY_REMOVED always is.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ) {
            handlePackageAdded(context, intent);
        } else if((intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) ||
                intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            handlePackageRemoved(context, intent);
        }

        synchronized (PackageAddedReceiver.class) {
            // When the last pending event finishes, the executor is stopped and dropped, so the
            // next broadcast creates a new one. For example, two queued events raise the count to
            // 2; finishing the first leaves 1, and finishing the second reaches 0 and shuts the
            // executor down.
            if (--pendingEvents == 0) {
                this.executor.shutdown();
                this.executor = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logInfo("onReceive: " + intent.getAction());

        // This check is needed because dispatchIntent calls equals on the action.
        if (intent.getAction() == null) {
            logInfo("Intent Action is null, ignoring");
            return;
        }

        // Broadcasts that arrive before ZDetection has started are dropped, not queued.
        if (!ZDetectionInternal.hasZDetectionStarted()) {
            logWarning("PackageAddedReceiver received intent but zdetection not yet started, ignoring");
            return;
        }

        synchronized (PackageAddedReceiver.class) {

            // Creating, counting and submitting happen under the same lock as the decrement, so a
            // shutdown cannot fall between creating the executor and queuing the task.
            if (this.executor == null) {
                this.executor = Executors.newSingleThreadExecutor();
            }
            ++this.pendingEvents;
            this.executor.submit(new PackageAddedTask(this, context, intent));
        }
    }

    public void notifyPackagesAdded(Context context, List<String> packages) {
        // A null or empty list does nothing, not even the whitelist refresh.
        if (packages != null && packages.size() > 0) {
            // The whitelist is refreshed once, before any per-package install report.
            SignatureWhitelist.instance.refresh(context);

            for (String packageName : packages) {
                ZDetectionInternal.getAppRiskManager(context).packageInstalled(packageName);
            }
        }
    }

}
