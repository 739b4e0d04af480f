/*
 * Tracks privacy and security risk reports for installed launchable apps and passes fresh reports
 * to registered AppRiskListener objects. Lookups, trending lists and free-text queries run as
 * worker tasks on an executor supplied through setExecutorService. On install, a lookup starts
 * only when the cached report is missing or older than the app's last install or update. On
 * removal, the cache entry is deleted, its notification is cancelled and the overall level is
 * recomputed. The overall level is the highest ordinal among cached privacy and security risks; it
 * is reset to LOW before each scan.
 */
package com.prinevia.apprisk;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.prinevia.apprisk.cache.LookupCache;
import com.prinevia.apprisk.worker.LookupWorker;
import com.prinevia.apprisk.worker.QueryWorker;
import com.prinevia.apprisk.worker.TrendingWorker;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLookupResult;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskQueryResult;
import com.prinevia.zdetection.api.v1.apprisk.AppRisks;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AppRisksImpl implements AppRisks {

    // Parity counters for the control-flow checks in this class.
    static int callCounter = 0;
    static int callIndex = 1;

    /**
     * Guarded by synchronizing on the list itself in addListener, removeListener and onResult, so
     * delivery never iterates while a registration changes it.
     */
    final private List<AppRiskListener> listeners = new ArrayList<>();

    /**
     * Used for package queries, cache access, auth checks and the notification service.
     */
    private Context context;
    /**
     * Stays null until setExecutorService is called; lookup, query and queryTrending all submit to
     * it.
     */
    private ExecutorService executor;

    /**
     * Only recalculateRisks and processWhitelistChange rebuild this value, from cached reports
     * alone.
     */
    private AppRiskLevel overallRiskLevel = AppRiskLevel.LOW;

    // Passes lookup results for installed packages on to the registered listeners.
    private final AppRiskLookupResult lookupResultListener = new AppRiskLookupResult() {
        private static int counter;

        // Lookup failures are dropped here; registered listeners never hear about them.
        @Override
        public void onException(Exception e) {
            int i = counter + 19;
            int i1 = i % 128;
            int i2 = i % 2;
        }

        @Override
        public void onResult(AppRisk risk) {
            // Locks the same list that add and remove lock. For each listener, a report is
            // delivered only if it is non-null and its package is still installed, so a result
            // that arrives after uninstall reaches nobody.
            synchronized (listeners) {
                for (AppRiskListener listener : listeners) {
                    if (risk != null && ApkUtil.isPackageInstalled(risk.getPackageName())) {
                        listener.onReportAvailable(risk);
                    }
                }
            }
        }
    };

    /**
     * Only the context is set here; the executor must be supplied separately before any lookup or
     * query.
     */
    public AppRisksImpl(Context context) {
        this.context = context;
    }

    /**
     * Adds the listener only when the list does not already contain it, so a second registration
     * of the same object has no effect.
     */
    @Override
    public void addListener(AppRiskListener listener) {
        int counter = callCounter;
        int i = (counter ^ 0x3b) + ((counter & 0x3b) << 1);
        callIndex = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            if ((!listeners.contains(listener) ? 46 : 16) != 46) {
                int i1 = callCounter + 85;
                callIndex = i1 % 128;
                int i2 = i1 % 2;
                return;
            }
        } else {
            boolean contains = listeners.contains(listener);
            int length = ((Object[]) null).length;
            if (contains) {
                int i1 = callCounter + 85;
                callIndex = i1 % 128;
                int i2 = i1 % 2;
                return;
            }
        }
        int i1 = callIndex + 16 - 1;
        callCounter = i1 % 128;
        int i2 = i1 % 2;
        // The add happens under the lock so it cannot overlap an onResult loop over the same list.
        synchronized (listeners) {
            listeners.add(listener);
        }
        int index = callIndex;
        int i3 = ((index | 0x2d) << 1) - (index ^ 0x2d);
        callCounter = i3 % 128;
        int i4 = i3 % 2;
        int i5 = callCounter + 85;
        callIndex = i5 % 128;
        int i6 = i5 % 2;
    }

    /**
     * Returns the stored level without rescanning; it reflects the last recalculation or whitelist
     * pass.
     */
    @Override
    public AppRiskLevel getOverallRiskLevel() {
        int i = callCounter;
        callIndex = (((i | 107) << 1) - (107 ^ i)) % 128;
        AppRiskLevel priority = overallRiskLevel;
        int obj = callIndex;
        callCounter = (((obj & 57) + (obj | 57)) + 0) % 128;
        return priority;
    }

    /**
     * Builds the callback list handed to LookupWorker, with the caller's listener always first.
     * The internal relay is appended only when no cached report exists, so registered
     * AppRiskListeners hear about newly fetched reports but not about packages already in the
     * cache.
     */
    @Override
    public Future<List<AppRisk>> lookup(String packageId, AppRiskLookupResult listener) {
        log("lookup: " + packageId);
        // This local list shadows the listener field; it holds per-call result callbacks, not
        // AppRiskListeners.
        List<AppRiskLookupResult> listeners = new ArrayList<>();
        listeners.add(listener);
        if ((getCached(packageId) == null ? 6 : 79) == 6) {
            int counter = callCounter;
            int i = (counter & 0xb) + (counter | 0xb);
            callIndex = i % 128;
            if ((i % 2 == 0 ? 30 : 25) != 30) {
                listeners.add(lookupResultListener);
            } else {
                listeners.add(lookupResultListener);
                ((AppRisksImpl) null).hashCode();
            }
        }
        // The Future completes with the worker's list of AppRisk; callbacks fire from the
        // executor's thread.
        return executor.submit(new LookupWorker(context, packageId, listeners));
    }

    /**
     * Submits a TrendingWorker with the same count argument, 10, that query passes; results go to
     * the given listener.
     */
    @Override
    public Future<?> queryTrending(AppRiskQueryResult listener) {
        log("queryTrending: ");
        Future<?> submit = executor.submit(new TrendingWorker(context, 10, listener));
        int counter = callCounter;
        int i = (counter & 0x79) + (counter | 0x79);
        callIndex = i % 128;
        if ((i % 2 == 0 ? 94 : 71) != 71) {
            int i1 = 48 / 0;
        }
        return submit;
    }

    /**
     * The raw query text is logged before a QueryWorker is submitted with it and the count 10.
     */
    @Override
    public Future<List<AppRisk>> query(String query, AppRiskQueryResult listener) {
        log("query: " + query);
        Future<List<AppRisk>> submit = executor.submit(new QueryWorker(context, query, 10, listener));
        int i = callCounter + 15;
        callIndex = i % 128;
        if ((i % 2 == 0 ? 95 : 18) != 95) {
            return submit;
        }
        ((AppRisksImpl) null).hashCode();
        return submit;
    }

    /**
     * Removes under the list lock; removing a listener that was never added leaves the list
     * unchanged.
     */
    @Override
    public void removeListener(AppRiskListener listener) {
        int i = callCounter + 80 - 1;
        callIndex = i % 128;
        if ((i % 2 == 0 ? 37 : 67) != 37) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        } else {
            synchronized (listeners) {
                listeners.remove(listener);
            }
            ((AppRisksImpl) null).hashCode();
        }
        int obj = callIndex;
        int i1 = (obj & 0x49) + (obj | 0x49);
        callCounter = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * Overwrites the level with no comparison, so callers must do the "only raise" check
     * themselves.
     */
    void setOverallRiskLevel(AppRiskLevel priority) {
        int index = callIndex;
        int i = (index ^ 0x59) + ((index & 0x59) << 1);
        callCounter = i % 128;
        int i1 = i % 2;
        overallRiskLevel = priority;
        int i2 = callIndex + 125;
        callCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        ((AppRisksImpl) null).hashCode();
    }

    /**
     * Rebuilds the overall level from cached reports of launchable packages only; nothing is
     * fetched, so apps never looked up do not count. For each cached report the level is raised to
     * the privacy risk and then to the security risk, whichever has the larger ordinal. For
     * example, with the current ordinal 0, a report with privacy ordinal 1 and security ordinal 2
     * moves the level to 1 and then to 2.
     */
    private void recalculateRisks() {
        int index = callIndex;
        int i = (index ^ 0xf) + ((index & 0xf) << 1);
        callCounter = i % 128;
        int i1 = i % 2;
        // Resetting first drops any contribution from apps that are no longer installed.
        overallRiskLevel = AppRiskLevel.LOW;
        List<String> installs = ApkUtil.getAllLaunchablePackages(context, false);
        setOverallRiskLevel(AppRiskLevel.LOW);
        int i2 = callIndex + 75;
        callCounter = i2 % 128;
        for (String app : installs) {
            AppRisk info = LookupCache.open(context, app).getRisk();
            if (info != null) {
                int counter = callCounter;
                int i4 = ((counter | 0x33) << 1) - (counter ^ 0x33);
                callIndex = i4 % 128;
                int i5 = i4 % 2;
                if ((info.getPrivacyRisk().ordinal() > getOverallRiskLevel().ordinal() ? 83 : 70) == 83) {
                    int counter1 = callCounter;
                    int i6 = ((counter1 | 0x65) << 1) - (counter1 ^ 0x65);
                    callIndex = i6 % 128;
                    if ((i6 % 2 == 0 ? 1 : 0) != 0) {
                        setOverallRiskLevel(info.getPrivacyRisk());
                        int i7 = 40 / 0;
                    } else {
                        setOverallRiskLevel(info.getPrivacyRisk());
                    }
                }
                // Compared against the level that the privacy check may just have raised, so the
                // result is the maximum of the current, privacy and security ordinals.
                if ((info.getSecurityRisk().ordinal() > getOverallRiskLevel().ordinal() ? 0 : 1) == 0) {
                    int counter1 = callCounter;
                    int i6 = (counter1 ^ 0x77) + ((counter1 & 0x77) << 1);
                    callIndex = i6 % 128;
                    int i7 = i6 % 2 == 0 ? 18 : 86;
                    setOverallRiskLevel(info.getSecurityRisk());
                    if (i7 != 86) {
                        int length = ((Object[]) null).length;
                    }
                }
            }
            callCounter = (callIndex + 4 - 1) % 128;
        }
    }

    /**
     * Prefixes every message with the class tag and passes the format arguments through to ZLog.i.
     */
    static void log(String str, Object... args) {
        ZLog.i("AppRisksImpl: " + str, args);
        int i = callIndex + 82 - 1;
        callCounter = i % 128;
        int i1 = i % 2;
    }

    /**
     * Does nothing without an auth token. Otherwise it recomputes the overall level the same way
     * recalculateRisks does. It also brings each cached report's whitelisted flag in line with
     * ZDetectionInternal.isAppWhiteListed, rewriting only the entries whose flag differs.
     */
    public void processWhitelistChange() {
        int i = callCounter + 27;
        callIndex = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 0) {
            log("processWhitelistChange: ");
            if (!ZDetectionInternal.hasAuthToken(context)) {
                return;
            }
        } else {
            log("processWhitelistChange: ");
            if (!ZDetectionInternal.hasAuthToken(context)) {
                return;
            }
        }
        // The package list is taken before LookupCache.clear() runs, and each entry is then
        // reopened through LookupCache.open.
        List<String> installs = ApkUtil.getAllLaunchablePackages(context, false);
        LookupCache.clear();
        setOverallRiskLevel(AppRiskLevel.LOW);
        log("\tRe-calculating " + installs.size() + " applications.");
        Iterator<String> it = installs.iterator();
        int i1 = callCounter + 86 - 1;
        callIndex = i1 % 128;
        while (it.hasNext()) {
            String app = it.next();
            LookupCache cache = LookupCache.open(context, app);
            AppRisk risk = cache.getRisk();
            if (risk != null) {
                int i3 = callCounter + 41;
                callIndex = i3 % 128;
                int i4 = i3 % 2;
                if ((risk.getPrivacyRisk().ordinal() > getOverallRiskLevel().ordinal() ? 78 : 42) == 78) {
                    int i5 = callIndex + 102 - 1;
                    callCounter = i5 % 128;
                    int i6 = i5 % 2;
                    setOverallRiskLevel(risk.getPrivacyRisk());
                    int i7 = callCounter + 61;
                    callIndex = i7 % 128;
                    int i8 = i7 % 2;
                }
                if (risk.getSecurityRisk().ordinal() > getOverallRiskLevel().ordinal()) {
                    setOverallRiskLevel(risk.getSecurityRisk());
                    int index = callIndex;
                    int i5 = ((index | 0x39) << 1) - (index ^ 0x39);
                    callCounter = i5 % 128;
                    int i6 = i5 % 2;
                }
                boolean whiteListPackage = ZDetectionInternal.isAppWhiteListed(app, false);
                String packageName = risk.getPackageName();
                // Assumes every cached report is an AppRiskImpl; any other AppRisk implementation
                // would throw ClassCastException here.
                AppRiskImpl riskImpl = (AppRiskImpl) risk;
                log("\tCached: " + packageName + " whitelisted: " + riskImpl.isWhitelisted());
                log("\tNew whitelist value: " + whiteListPackage);
                if (riskImpl.isWhitelisted() != whiteListPackage) {
                    log("\tValue changed.");
                    log("\tDeleting:...");
                    // The old entry is deleted before the flag changes, then the same report
                    // object is saved again with the new value.
                    cache.delete();
                    log("\tSetting whitelisted value: " + whiteListPackage);
                    riskImpl.setWhitelisted(whiteListPackage);
                    log("\tSaving...");
                    cache.save(risk);
                    int index = callIndex;
                    int i5 = (index ^ 0x5b) + ((index & 0x5b) << 1);
                    callCounter = i5 % 128;
                    int i6 = i5 % 2;
                }
            }
            callIndex = (callCounter + 123) % 128;
        }
    }

    /**
     * Reads only the stored report for the package and returns null when none is cached; no lookup
     * is started.
     */
    public AppRisk getCached(String packageId) {
        int index = callIndex;
        int i = (index ^ 0x41) + ((index & 0x41) << 1);
        callCounter = i % 128;
        int i1 = i % 2;
        AppRisk info = LookupCache.open(context, packageId).getRisk();
        int i2 = callCounter + 38 - 1;
        callIndex = i2 % 128;
        if ((i2 % 2 == 0 ? 0 : 1) != 1) {
            int i3 = 15 / 0;
        }
        return info;
    }

    /**
     * Reads a stored boolean stat that defaults to false, so the feature counts as off until the
     * stat is written.
     */
    public boolean isEnabled() {
        int index = callIndex;
        int i = ((index | 0x43) << 1) - (index ^ 0x43);
        callCounter = i % 128;
        int i1 = i % 2;
        boolean enabled = ZipsStatistics.getBooleanStat("STAT_APPRISK_ENABLED", false);
        int i2 = callCounter + 99;
        callIndex = i2 % 128;
        int i3 = i2 % 2;
        return enabled;
    }

    /**
     * Guards run in order: an auth token must exist, the feature must be enabled, and the package
     * must be neither a system app nor this app itself. Only then is the cached report's age
     * checked.
     */
    public void packageInstalled(String packageId) {
        log("packageInstalled: " + packageId);
        if (!ZDetectionInternal.hasAuthToken(context)) {
            return;
        }
        int i = callCounter + 62 - 1;
        callIndex = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 0) {
            boolean enabled = isEnabled();
            int length = ((Object[]) null).length;
            if (!enabled) {
                return;
            }
        } else if (!isEnabled()) {
            return;
        }
        int i1 = callCounter + 93;
        callIndex = i1 % 128;
        int i2 = i1 % 2;
        if (ApkUtil.isSystemApp(context, packageId)) {
            return;
        }
        int counter = callCounter;
        int i3 = (counter & 0x4f) + (counter | 0x4f);
        callIndex = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : 1) != 1) {
            boolean equals = TextUtils.equals(packageId, context.getPackageName());
            int length = ((Object[]) null).length;
            if (equals) {
                return;
            }
        } else if (TextUtils.equals(packageId, context.getPackageName())) {
            return;
        }
        LookupCache cache = LookupCache.open(context, packageId);
        AppRisk cached = cache.getRisk();
        if (cached != null) {
            log("\tFound cached version.");
            log("\tReport Date: " + cached.getReportDate());
            log("\tInstalled Date: " + ApkUtil.getInstallUpdateDate(context, packageId));
            int i4 = callIndex + 22 - 1;
            callCounter = i4 % 128;
            int i5 = i4 % 2;
        }
        if (cached != null) {
            int counter1 = callCounter;
            int i4 = (counter1 ^ 0x53) + ((counter1 & 0x53) << 1);
            callIndex = i4 % 128;
            if ((i4 % 2 == 0 ? 96 : 23) != 96) {
                // A report at least as new as the last install or update is kept. For example,
                // with a report date of 1000, an install date of 900 returns here, while 1200
                // falls through to a rescan.
                if (cached.getReportDate() >= ApkUtil.getInstallUpdateDate(context, packageId)) {
                    return;
                }
            } else {
                long reportDate = cached.getReportDate();
                long installUpdateDate = ApkUtil.getInstallUpdateDate(context, packageId);
                ((AppRisksImpl) null).hashCode();
                if (reportDate >= installUpdateDate) {
                    return;
                }
            }
        }
        // Deleting the stale entry first makes getCached inside lookup return null, so the
        // internal relay is attached and registered listeners get the new report.
        cache.delete();
        lookup(packageId, new InstallScanListener(this));
        // The scan date records when the lookup was submitted, not when it finished.
        ZipsStatistics.setStat("STAT_APPRISK_SCAN_DATE", System.currentTimeMillis());
    }

    /**
     * The notification is cancelled only when the cache delete reports that an entry was removed.
     * The overall level is then recomputed only if an auth token exists and the feature is
     * enabled.
     */
    public void packageRemoved(String packageId) {
        log("packageRemoved: " + packageId);
        if (LookupCache.open(context, packageId).delete()) {
            int i = callCounter + 36 - 1;
            callIndex = i % 128;
            NotificationManager notificationManager;
            if ((i % 2 == 0 ? 1 : 0) != 0) {
                // The string "notification" is the value of Context.NOTIFICATION_SERVICE.
                notificationManager = (NotificationManager) context.getSystemService("notification");
                ((AppRisksImpl) null).hashCode();
            } else {
                notificationManager = (NotificationManager) context.getSystemService("notification");
            }
            if (notificationManager != null) {
                // Cancels the notification tagged with the package name and the fixed id this
                // class uses.
                notificationManager.cancel(packageId, 7338);
                int index = callIndex;
                int i2 = ((index | 0x75) << 1) - (index ^ 0x75);
                callCounter = i2 % 128;
                int i3 = i2 % 2;
            }
        }
        if (ZDetectionInternal.hasAuthToken(context)) {
            int i7 = callIndex + 91;
            callCounter = i7 % 128;
            if ((i7 % 2 != 0 ? 25 : 27) != 27) {
                boolean enabled = isEnabled();
                int i3 = 28 / 0;
                if (!enabled) {
                    int i4 = callIndex + 85;
                    callCounter = i4 % 128;
                    int i5 = i4 % 2;
                    return;
                }
            } else if ((isEnabled() ? 54 : 44) != 54) {
                int i4 = callIndex + 85;
                callCounter = i4 % 128;
                int i5 = i4 % 2;
                return;
            }
            // Runs after the entry was deleted, so the removed package can no longer raise the
            // overall level.
            recalculateRisks();
            int i8 = callCounter + 84 - 1;
            callIndex = i8 % 128;
            int i9 = i8 % 2;
        }
        int i10 = callIndex + 85;
        callCounter = i10 % 128;
        int i11 = i10 % 2;
    }

    /**
     * Must be called before lookup, query or queryTrending, since each submits its worker straight
     * to this executor.
     */
    public void setExecutorService(ExecutorService executorService) {
        int i = callCounter + 15;
        callIndex = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        this.executor = executorService;
        if (i1 != 0) {
            ((AppRisksImpl) null).hashCode();
        }
    }
}
