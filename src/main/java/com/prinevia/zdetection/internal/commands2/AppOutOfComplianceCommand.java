package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Command designed to handle communication from zCloud when an Application that's currently installed on the device
 * is out of compliance.
 */
public class AppOutOfComplianceCommand implements ZipsCommandHandler {
    /**
     * Obtain the ZIPS command that this class understands.
     *
     * @return ZIPS Command supported.
     */
    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_OUT_OF_COMPLIANCE_APP;
    }

    private static void logMessage(String message, Object... args) {
        ZLog.i("AppOutOfComplianceCommand: " + message, args);
    }

    /**
     * Triggered to take action in reference to the current Prinevia ZIPS command received.
     *
     * @param context Application Context.
     * @param command IPS zIPSCommand received.
     * @param payload Payload extracted from command.
     */
    @Override
    public void handle(Context context, ZipsZcloud.zIPSCommand command, String payload) throws Exception {
        logMessage("handle():");

        final boolean outOfCompliance = command.getOutOfComplianceApp().getOutOfCompliance();
        final String packageName = command.getOutOfComplianceApp().getPackage();
        final String hash = command.getOutOfComplianceApp().getFilehash();
        final String version = command.getOutOfComplianceApp().getVersion();

        logMessage("\tOutOfCompliance=" + outOfCompliance);
        logMessage("\tPackage=" + packageName);
        logMessage("\tHASH=" + hash);
        logMessage("\tVersion=" + version);

        // If the ooc flag is set to false, that means we are to mitigate any open threats
        // for this package.
        if (!outOfCompliance) {
            final List<Threat> threats = findThreatsForPackage(packageName);
            for (Threat threat : threats) {
                logMessage("\tMitigating...");
                // Mitigate the threat and delete it.
                threat.setAppMitigated(context, Threat.AppMitigationReason.NOT_OUT_OF_COMPLIANCE);
                // Compliant apps have their threats deleted, while the report path below only
                // marks them mitigated.
                ThreatUtil.deleteThreat(context, threat);
            }

            try {
                // All three calls share one try; if an earlier call throws, the later ones are
                // skipped.
                KnoxManager.allowPackageTraffic(context, packageName);
                KnoxManager.allowApp(context, packageName);
                KnoxManager.enableApp(context, packageName);
            } catch (Exception e) {
                // Failures lifting the Knox restrictions are ignored.
            }

            return;
        }

        // Nothing to do if the package is not installed.
        if (!ApkUtil.isPackageInstalled(packageName)) {
            logMessage("\tApp is not currently installed.");
            return;
        }

        final String installedVersion = ApkUtil.getPackageVersion(context, packageName);

        logMessage("\tInstalled Version: " + installedVersion);

        // Mitigate any previous threats for this package before reporting it again.
        final List<Threat> previousThreats = findThreatsForPackage(packageName);

        // Earlier threats are marked mitigated but kept, so the new report below replaces them as
        // the open threat.
        for (Threat threat : previousThreats) {
            logMessage("\tMitigating existing OOC threats for this package...");
            threat.setAppMitigated(context, Threat.AppMitigationReason.NOT_OUT_OF_COMPLIANCE);
        }

        // Report the out of compliance app.
        final ZipsZcloud.zEventThreatDetected.Builder threatDetectedBuilder = ZipsZcloud.zEventThreatDetected
                .newBuilder()
                .setType(ZipsZcloud.threat_type.OUT_OF_COMPLIANCE_APP.ordinal())
                .setOutOfComplianceApp(command.getOutOfComplianceApp())
                .setAppPackageName(packageName);
        final ZipsZcloud.zIPSEvent.Builder zipsEventBuilder = ZipsZcloud.zIPSEvent.newBuilder()
                .setThreatDetected(threatDetectedBuilder.build());
        // A new threat is reported every time the command arrives with the flag set and the app
        // installed, even if none existed before.
        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, zipsEventBuilder.build());
    }

    /**
     * Returns the unmitigated OUT_OF_COMPLIANCE_APP threats for the package; an empty list if none
     * match.
     */
    private List<Threat> findThreatsForPackage(String packageName) {
        final List<Threat> threats = new ArrayList<>();
        final List<Threat> knownThreats = ThreatUtil.getActiveThreats(ThreatType.OUT_OF_COMPLIANCE_APP);
        for (Threat threat : knownThreats) {
            if (!threat.isMitigated()) {
                if (TextUtils.equals(threat.getPackageName(), packageName)) {
                    logMessage("Active threat: " + threat.getPackageName());
                    threats.add(threat);
                }
            }
        }
        return threats;
    }
}
