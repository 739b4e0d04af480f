package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.internal.internalevent.checks.VulnerableOSCheck;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.List;

/**
 * Command designed to handle communication from zCloud in reference to the Operating System vulnerabilities of the
 * device.
 */
public class VulnerableOsCommand implements ZipsCommandHandler {
    /**
     * Obtain the ZIPS command that this class understands.
     *
     * @return ZIPS Command supported.
     */
    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_VULNERABLE_OS;
    }

    private static void logMessage(String message, Object... args) {
        ZLog.i("VulnerableOsCommand: " + message, args);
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

        boolean vulnerable = command.getVulnerableOs().getVulnerable();
        // Compares the stored flag with the incoming one; only a change leads to mitigation and a
        // new stored value.
        final boolean changed = isVulnerable(context) != vulnerable;

        String version = command.getVulnerableOs().getOsVersion();
        String patchDate = command.getVulnerableOs().getSecurityPatch();
        boolean shouldAlert = true;
        // If either the version or the patch date is empty, shouldAlert stays true and the
        // server's flag is applied as sent; only when both are present does the local check
        // decide.
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(patchDate)) {
            shouldAlert = Zcloud.isOSVulnerable(version, patchDate);
        }

        if (shouldAlert) {
            if (changed) {
                // A change to not vulnerable mitigates every active ANDROID_NOT_UPDATED threat; a
                // change to vulnerable only stores the flag here.
                if (!vulnerable) {
                    logMessage("\tMitigating the vulnerable OS event.");
                    List<Threat> activeThreats = ThreatUtil.getActiveThreats(ThreatType.ANDROID_NOT_UPDATED);
                    for (Threat activeThreat : activeThreats) {
                        logMessage("\tDeleting the VULNERABLE OS Threat from logs..");
                        activeThreat.setMitigated(context);
                    }
                }
                saveVulnerableState(context, vulnerable);

                logMessage("\tisVulnerable=" + vulnerable + ", version=" + version + ", patchDate=" + patchDate);
            }
        }
        // Runs on every path, including when nothing changed or the alert was suppressed.
        new VulnerableOSCheck().runCheck(context, null);
    }

    /**
     * Checks if the current device is known to have a vulnerable OS version according to the IPS.
     *
     * @param context Application Context.
     * @return True if vulnerable, False otherwise.
     */
    public boolean isVulnerable(Context context) {
        // Reads the same file and key that saveVulnerableState writes; false when nothing has been
        // stored yet.
        return context.getSharedPreferences("vulnerable_os", Context.MODE_PRIVATE)
                .getBoolean("vulnerable_os", false);
    }

    private void saveVulnerableState(Context context, boolean vulnerable) {
        context.getSharedPreferences("vulnerable_os", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("vulnerable_os", vulnerable)
                .apply();
    }
}
