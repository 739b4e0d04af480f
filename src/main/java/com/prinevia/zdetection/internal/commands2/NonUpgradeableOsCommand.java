package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.internal.internalevent.checks.NonupgradableVulnerableOSCheck;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

/*
 * Class containing the logic for handling the NONUPGRADABLE OS.
 */
public class NonUpgradeableOsCommand implements ZipsCommandHandler {

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_NON_UPGRADEABLE_OS;
    }

    @Override
    public void handle(Context context, ZipsZcloud.zIPSCommand cmd, String signature) throws Exception {
        logMessage("handle():");

        // The command reports whether the OS is upgradeable, so the flag is inverted to get the
        // non-upgradeable state.
        boolean isNonUpgradeableOs = !cmd.getNonUpgradeableOs().getUpgradeable();
        logMessage("\tisNonUpgradeableOs=" + isNonUpgradeableOs);

        // Check for a previous vulnerable state.
        boolean isPreviouslyVulnerable = loadVulnerable(context);
        String version = cmd.getNonUpgradeableOs().getOsVersion();
        String patchDate = cmd.getNonUpgradeableOs().getSecurityPatch();
        // A missing OS version or security patch date counts as vulnerable without asking Zcloud.
        boolean isVulnerable = TextUtils.isEmpty(version) || TextUtils.isEmpty(patchDate) ||
                Zcloud.isOSVulnerable(version, patchDate);

        // Only act when the stored state differs from the reported one.
        if ((isVulnerable || isPreviouslyVulnerable) && isPreviouslyVulnerable != isNonUpgradeableOs) {
            // In case we were previously in a vulnerable state, delete it from the logging.
            // The state was changed and there is no more vulnerability.
            if (isPreviouslyVulnerable && !isNonUpgradeableOs) {
                // Reached only on a change from stored non-upgradeable to reported upgradeable, so
                // active threats of this type are marked mitigated.
                logMessage("\tMitigating the NONUPGRADABLE vulnerable OS event.");
                for(Threat threat : ThreatUtil.getActiveThreats(ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION)) {
                    logMessage("\tDeleting the NONUPGRADABLE VULNERABLE OS Threat from logs..");
                    threat.setMitigated(context);
                }
            }

            // Store the vulnerability state.
            storeVulnerable(context, isNonUpgradeableOs);

            logMessage("\tisVulnerable=" + isNonUpgradeableOs +
                    ", version=" + version +
                    ", patchDate=" + patchDate);
        }

        NonupgradableVulnerableOSCheck check = new NonupgradableVulnerableOSCheck();
        // The check runs on every call; it reports a change of the stored state.
        check.runCheck(context, null);
    }

    // Store whether or not the activity is vulnerable.
    private void storeVulnerable(Context context, boolean isVulnerable) {
        // The file name and key must match loadVulnerable, or the stored state is never read back.
        SharedPreferences sp = context.getSharedPreferences("nonupgradable_vulnerable_os", Context.MODE_PRIVATE);
        sp.edit().putBoolean("nonupgradable_vulnerable_os",
                isVulnerable).apply();
    }

    // Load the state of whether or not the activity is vulnerable.
    public boolean loadVulnerable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nonupgradable_vulnerable_os", Context.MODE_PRIVATE);
        // With nothing stored yet, the previous state reads as not vulnerable.
        return sp.getBoolean("nonupgradable_vulnerable_os", false);
    }

    private static void logMessage(String message, Object... args) {
        ZLog.i("NonupgradableVulnerableOsCommand: " + message, args);
    }
}
