/*
 * Groups detected Threat records under a key made of threat type and resolved path, keeping only
 * the newest record for each key. Each kept record is filed into one of four buckets: downloaded
 * malware, installed malware, sideloaded apps or out-of-compliance apps. addThreat is the only
 * writer, and before filing a newer record it removes the one it replaces from every bucket. The
 * readers build fresh lists: the active-threat views keep only IMPORTANT and CRITICAL records, and
 * the package and file accessors skip mitigated records and drop repeated names or paths.
 */
package com.prinevia.zdetection.threats;

import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that classifies threats and filters them properly by last detection,
 * and if the application is installed.
 */
public class AppThreatClassification {
    private static final String TAG = "AppThreatClassification";

    /**
     * Holds every accepted threat by key, including ones filed in no bucket, so getThreats can
     * return more records than the buckets together.
     */
    private Map<String, Threat> malwareList = new HashMap<>();
    /**
     * Each bucket holds a subset of malwareList values, and addThreat puts a record into at most
     * one bucket.
     */
    private List<Threat> installedMalware = new ArrayList<>();
    private List<Threat> downloadedMalware = new ArrayList<>();
    private List<Threat> installedSideloaded = new ArrayList<>();
    private List<Threat> installedOoc = new ArrayList<>();
    /**
     * Default constructor for this class that classifies threats.
     */
    AppThreatClassification() {
        super();
    }

    /**
     * Returns IMPORTANT records before CRITICAL ones, so [C1, I1] becomes [I1, C1]; records of any
     * other severity are dropped.
     */
    private List<Threat> getActiveDownloadedMalware() {
        List<Threat> activeThreats = new ArrayList<>();

        activeThreats.addAll(getThreatsBySeverity(downloadedMalware, ThreatSeverity.IMPORTANT));
        activeThreats.addAll(getThreatsBySeverity(downloadedMalware, ThreatSeverity.CRITICAL));

        return activeThreats;
    }

    private List<Threat> getActiveInstalledMalware() {
        List<Threat> activeThreats = new ArrayList<>();

        activeThreats.addAll(getThreatsBySeverity(installedMalware, ThreatSeverity.IMPORTANT));
        activeThreats.addAll(getThreatsBySeverity(installedMalware, ThreatSeverity.CRITICAL));

        return activeThreats;
    }

    private List<Threat> getActiveInstalledOoc() {
        List<Threat> activeThreats = new ArrayList<>();

        activeThreats.addAll(getThreatsBySeverity(installedOoc, ThreatSeverity.IMPORTANT));
        activeThreats.addAll(getThreatsBySeverity(installedOoc, ThreatSeverity.CRITICAL));

        return activeThreats;
    }

    private List<Threat> getActiveInstalledSideLoaded() {
        List<Threat> activeThreats = new ArrayList<>();

        activeThreats.addAll(getThreatsBySeverity(installedSideloaded, ThreatSeverity.IMPORTANT));
        activeThreats.addAll(getThreatsBySeverity(installedSideloaded, ThreatSeverity.CRITICAL));

        return activeThreats;
    }

    /**
     * Linear filter that keeps the input order of matching records.
     */
    private List<Threat> getThreatsBySeverity(List<Threat> threats, ThreatSeverity threatSeverity) {
        List<Threat> threatList = new ArrayList<>();

        for (Threat currentThreat : threats) {
            if (currentThreat.getThreatSeverity() == threatSeverity) {
                threatList.add(currentThreat);
            }
        }

        return threatList;
    }

    private static void info(String message, final Object... args) {
        ZLog.i(TAG + ": " + message, args);
    }

    private boolean isAppSideloaded(Threat lastThreat) {
        return lastThreat.getThreatType() == ThreatType.SIDELOADED_APP;
    }

    /**
     * Both malware predicates need APK_SUSPECTED and differ only in the directory of the malware
     * path; a suspected APK elsewhere matches neither and lands in no bucket.
     */
    private boolean isMalwareDownloaded(Threat lastThreat) {
        return lastThreat.getThreatType() == ThreatType.APK_SUSPECTED && ApkUtil.isInDownloadDirectory(lastThreat.getMalwarePath());
    }

    private boolean isMalwareInstalled(Threat lastThreat) {
        return (lastThreat.getThreatType() == ThreatType.APK_SUSPECTED) && ApkUtil.isInDataDirectory(lastThreat.getMalwarePath());
    }

    private boolean isOocApp(Threat lastThreat) {
        return lastThreat.getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP;
    }

    /**
     * Resolves a path, deduplicates by key against the newest attack time, then files the record,
     * checking Knox state for installed kinds when Knox is activated.
     */
    void addThreat(Threat currentThreat) {
        String packageName = currentThreat.getPackageName();

        boolean isMalwareInstalled = isMalwareInstalled(currentThreat);
        boolean isMalwareDownloaded = isMalwareDownloaded(currentThreat);
        boolean isAppSideloaded = isAppSideloaded(currentThreat);
        boolean isOocApp = isOocApp(currentThreat);

        // Fall back to the file path when neither the malware path nor the APK path is known
        info("addThreat(" + packageName +")");
        String path = currentThreat.getMalwarePath();
        if (TextUtils.isEmpty(path)) {
            // Second choice for the path is the installed APK location of the package.
            path = ApkUtil.getApkPath(packageName);
        }

        if (TextUtils.isEmpty(path)) {
            path = currentThreat.getFilePath();
        }
        // Construct a key for the current threat from its type and path

        String key = "key:" + currentThreat.getThreatType() + "-" + path;
        info("\tkey=" + key);

        // Same type and path give one key, for example type SIDELOADED_APP with path
        // /data/app/x/base.apk gives "key:SIDELOADED_APP-/data/app/x/base.apk"; a different type
        // on the same path is kept separately.
        Threat maxThreat = malwareList.get(key);
        // Only a strictly later attack time replaces the stored record, so with equal times the
        // first one seen stays.
        if (maxThreat == null || (maxThreat.getAttackTime() < currentThreat.getAttackTime())) {
            info("\tPut it in the threat (" + key + ")");
            malwareList.put(key, currentThreat);
            // The bucket holding the old record isn't tracked, so it is removed from all four.
            if (maxThreat != null) {
                downloadedMalware.remove(maxThreat);
                installedMalware.remove(maxThreat);
                installedSideloaded.remove(maxThreat);
                installedOoc.remove(maxThreat);
            }
        } else {
            // this is not to be stored, there is a newer version of the same one.
            return;
        }

        // Downloaded malware is filed at once and never goes through the Knox check.
        if (isMalwareDownloaded) {
            downloadedMalware.add(currentThreat);
            return;
        }

        // When Knox is activated and reports the package disabled, the record stays in malwareList
        // but in no bucket, so it never counts as active.
        if ((isMalwareInstalled || isAppSideloaded || isOocApp) && KnoxManager.isActivated(ZDetectionInternal.getAppContext())) {
            if (KnoxManager.getApplicationStateEnabled(ZDetectionInternal.getAppContext(), packageName)) {
                if (isMalwareInstalled) {
                    installedMalware.add(currentThreat);
                } else if (isAppSideloaded) {
                    installedSideloaded.add(currentThreat);
                }  else if (isOocApp) {
                    installedOoc.add(currentThreat);
                }
            } else {
                info("\tNot active threat - Knox has this package disabled: " + packageName);
            }
        } else if ((isMalwareInstalled)) {
            installedMalware.add(currentThreat);
        } else if (isAppSideloaded) {
            installedSideloaded.add(currentThreat);
        } else if (isOocApp) {
            installedOoc.add(currentThreat);
        }
    }

    /**
     * Two instances are equal when their keyed maps are equal; bucket contents are not compared.
     */
    public boolean equals(AppThreatClassification appThreatClassification) {
        if (this == appThreatClassification || malwareList.equals(appThreatClassification.malwareList)) {
            return true;
        }
        return false;
    }

    /**
     * Order is downloaded, installed, sideloaded, then out-of-compliance, with IMPORTANT before
     * CRITICAL in each; mitigation is not checked here.
     */
    public Collection<Threat> getActiveThreats() {
        List<Threat> threats = new ArrayList<>();

        threats.addAll(getActiveDownloadedMalware());
        threats.addAll(getActiveInstalledMalware());
        threats.addAll(getActiveInstalledSideLoaded());
        threats.addAll(getActiveInstalledOoc());

        return threats;
    }

    /**
     * Filters the combined active list, so asking for a severity other than IMPORTANT or CRITICAL
     * always gives an empty list.
     */
    public List<Threat> getActiveThreats(ThreatSeverity threatSeverity) {
        List<Threat> threatList = new ArrayList<>();

        for (Threat currentThreat : getActiveThreats()) {
            if (currentThreat.getThreatSeverity() == threatSeverity) {
                threatList.add(currentThreat);
            }
        }

        return threatList;
    }

    /**
     * Skips mitigated records and keeps one File per distinct malware path, the first unmitigated
     * record in bucket order.
     */
    public List<File> getDownloadedMalware() {
        List<File> files = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (Threat threat : downloadedMalware) {
            if (threat.isMitigated()) {
                continue;
            }
            info("\tthreat: " + threat.getMalwarePath());
            if (!paths.contains(threat.getMalwarePath())) {
                info("\tAdding: " + threat.getMalwarePath());
                paths.add(threat.getMalwarePath());
                files.add(new File(threat.getMalwarePath()));
            }
        }
        return files;
    }

    /**
     * Returns distinct package names of unmitigated installed malware, in first-seen order.
     */
    public List<String> getInstalledMalware() {
        List<String> packages = new ArrayList<>();
        for (Threat threat : installedMalware) {
            if (threat.isMitigated()) {
                continue;
            }
            info("\tthreat: " + threat.getPackageName());
            if (!packages.contains(threat.getPackageName())) {
                packages.add(threat.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Same rule as getInstalledMalware, applied to the sideloaded bucket.
     */
    public List<String> getInstalledSideLoaded() {
        List<String> packages = new ArrayList<>();
        for (Threat threat : installedSideloaded) {
            if (threat.isMitigated()) {
                continue;
            }
            info("\tthreat: " + threat.getPackageName());
            if (!packages.contains(threat.getPackageName())) {
                packages.add(threat.getPackageName());
            }
        }
        return packages;
    }

    /**
     * HashMap.values() is a live view, so later addThreat calls change what the caller sees.
     */
    public Collection<Threat> getThreats() {
        return malwareList.values();
    }

    public boolean hasActiveCriticalThreat() {
        return hasActiveThreat(ThreatSeverity.CRITICAL);
    }

    /**
     * True when at least one active record has the given severity.
     */
    public boolean hasActiveThreat(ThreatSeverity threatSeverity) {
        return getActiveThreats(threatSeverity).size() > 0;
    }

}
