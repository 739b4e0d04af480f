/*
 * Builds a HostThreatClassification that sums up the device's security state. calculate first
 * records the OS vulnerability checks, then reads the stored device threats through the content
 * provider and sets flags from each unmitigated one. It then runs detection rules directly for the
 * checks whose threat type ZipsStatistics says is not collected. getClassification runs calculate
 * lazily and repeats it until one run completes without a SQLiteCantOpenDatabaseException, which
 * the calculated flag tracks.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.prinevia.zdd.RuleResult;
import com.prinevia.zdd.RuleRunner;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.commands2.NonUpgradeableOsCommand;
import com.prinevia.zdetection.internal.commands2.VulnerableOsCommand;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zlog.ZLog;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

public class HostThreatClassifier {
    private static final String TAG = "HostThreatClassifier";
    private final Context context;
    /**
     * Replaced with a new instance at the start of every calculate, so flags from an earlier run
     * never carry over.
     */
    private HostThreatClassification hostThreatClassification;
    /**
     * True only after a calculate run got through the threat query and the rule checks; false
     * after a database open failure.
     */
    private boolean calculated = false;

    /**
     * Constructor recommended to obtain an instance.
     * @param context App or application context to obtain the stats from
     */
    public HostThreatClassifier(Context context) {
        this.context = context;
    }

    /**
     * Runs the detection rules directly for every check whose threat is not collected.
     */
    private void calculateNonCollectThreats() {
        // Each block runs only when that threat type is not collected, and it writes the rule's
        // trigger state as it is, so an untriggered rule sets the flag to false.
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.DEVICE_ROOTED)) {
            final boolean rooted = checkDDRule("android_rooted");
            this.hostThreatClassification.setRooted(rooted);
            if (rooted) {
                this.hostThreatClassification.setCompromised(true);
            }
        }
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.DEVELOPER_OPTIONS_ON)) {
            this.hostThreatClassification.setDeveloperMode(checkDDRule("developer_mode"));
        }
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.USB_DEBUGGING_ON)) {
            this.hostThreatClassification.setAdbEnabled(checkDDRule("usb_debugging"));
        }
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.GOOGLE_PLAY_PROTECT_DISABLED)) {
            // Negated because the rule fires when the protection is off: a triggered rule gives
            // setVerifyAppsEnabled(false).
            this.hostThreatClassification.setVerifyAppsEnabled(!checkDDRule("play_protect_disabled"));
        }
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.PASSCODE_NOT_ENABLED)) {
            this.hostThreatClassification.setPasscodeEnabled(!checkDDRule("passcode_not_enabled"));
        }
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.ENCRYPTION_NOT_ENABLED)) {
            this.hostThreatClassification.setEncryptedEnabled(!checkDDRule("disk_unencrypted"));
        }
        if (!ZipsStatistics.getInstance(context).getCollectStat(ThreatType.UNKNOWN_SOURCES_ON)) {
            this.hostThreatClassification.setSupportsThirdPartyApps(checkDDRule("unknown_sources"));
        }
    }

    /**
     * Prefixes the class tag to the message before passing it and the format args to ZLog.i.
     */
    private static void info(String text, Object ... args) {
        ZLog.i(TAG + ": " + text, args);
    }

    /**
     * Calculate the classification. Depends on the latest state of the internal database,
     * which represents the freshest state on the device.
     */
    public void calculate() {
        this.hostThreatClassification = new HostThreatClassification();
        try {
            final long startTime = System.currentTimeMillis();
            // The OS checks run before the database query, so if the query throws, the new
            // classification still holds these two values while calculated stays false.
            this.hostThreatClassification.setOSVulnerable(new VulnerableOsCommand().isVulnerable(this.context));
            this.hostThreatClassification.setOSNonupgradableAndVulnerable(new NonUpgradeableOsCommand().loadVulnerable(this.context));

            List<Threat> threats = CupboardFactory.cupboard().withContext(this.context).query(ZDetectionProvider.getContentUriThreatsDevice(this.context), Threat.class).list();

            for (Threat threat : threats) {

                // Every threat is added, mitigated ones included; the second argument is true only
                // for unmitigated threats.
                this.hostThreatClassification.addThreat(threat, !threat.isMitigated());

                // Mitigated threats are recorded but set no flags.
                if (threat.isMitigated()) {
                    continue;
                }

                String threatLine = "\t" + threat.getThreatType();
                final ThreatType threatType = threat.getThreatType();

                // Compromised is set by tampering, changed system files, running as root, a rooted
                // device, or a daemon anomaly of CRITICAL severity only; a WARNING-level daemon
                // anomaly leaves it unchanged.
                if (threatType == ThreatType.SYSTEM_TAMPERING
                        || threatType == ThreatType.FILES_SYSTEM_CHANGED
                        || threatType == ThreatType.RUNNING_AS_ROOT) {
                    this.hostThreatClassification.setCompromised(true);
                }
                if (threatType == ThreatType.DAEMON_ANOMALY && threat.getThreatSeverity() == ThreatSeverity.CRITICAL) {
                    this.hostThreatClassification.setCompromised(true);
                }
                if (threatType == ThreatType.DEVICE_ROOTED) {
                    this.hostThreatClassification.setRooted(true);
                    this.hostThreatClassification.setCompromised(true);
                }
                if (threatType == ThreatType.BLUEBORNE_VULNERABLE) {
                    this.hostThreatClassification.setBlueBorneVulnerable(true);
                }
                if (threatType == ThreatType.DEVELOPER_OPTIONS_ON) {
                    this.hostThreatClassification.setDeveloperMode(true);
                }
                if (threatType == ThreatType.USB_DEBUGGING_ON) {
                    this.hostThreatClassification.setAdbEnabled(true);
                }
                if (threatType == ThreatType.GOOGLE_PLAY_PROTECT_DISABLED) {
                    this.hostThreatClassification.setVerifyAppsEnabled(false);
                }
                if (threatType == ThreatType.PASSCODE_NOT_ENABLED) {
                    this.hostThreatClassification.setPasscodeEnabled(false);
                }
                if (threatType == ThreatType.ENCRYPTION_NOT_ENABLED) {
                    this.hostThreatClassification.setEncryptedEnabled(false);
                }
                if (threatType == ThreatType.UNKNOWN_SOURCES_ON) {
                    this.hostThreatClassification.setSupportsThirdPartyApps(true);
                }
            }
            /* Iteration finished, now all the rest */
            calculateNonCollectThreats();
            String timing = "calculate(): " + (System.currentTimeMillis() - startTime) + "ms";
            this.calculated = true;
        } catch (final SQLiteCantOpenDatabaseException ex) {
            String failure = "\tException: " + ex + " could not load the Threat DB";
            info(failure);
            this.calculated = false;
        }
    }

    boolean checkDDRule(final String rule) {
        // Runs the named rule with ignoreCollect set to true and generateThreat set to false, and
        // returns its triggered state.
        final RuleResult result = RuleRunner.runRuleWithParams(rule, JSON.put("ignoreCollect", true).and("generateThreat", false).asObj());
        if (result.hasError()) {
            String failure = "Error running rule " + rule + ": " + result.getError();
        }
        // Returned even when the result has an error.
        return result.isTriggered();
    }

    /*
     * Make a new classification if none exists or if the calculation
     * did not happen. Return the classification.
     */
    public HostThreatClassification getClassification() {
        // Recalculates when there is no classification yet or the last run failed; calculate then
        // replaces the instance made here with its own. After a failed run, the partly filled
        // classification is still returned.
        if (this.hostThreatClassification == null || !this.calculated) {
            this.hostThreatClassification = new HostThreatClassification();
            this.calculate();
        }
        return this.hostThreatClassification;
    }
}
