package com.prinevia.zdetection.internal.commands2;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.database.DatabaseHelper;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.Arrays;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Command designed to handle communication from zCloud when an action need to be taken in reference to an App that has
 * suspicious behavior but has been determined to be non malicious.
 */
public class AppNotMaliciousCommand implements ZipsCommandHandler {
    /**
     * Obtain the ZIPS command that this class understands.
     *
     * @return ZIPS Command supported.
     */
    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_ZBLB_APP_NOT_MALICIOUS;
    }

    private static void logMessage(String message, Object... args) {
        ZLog.i("AppNotMaliciousCommand: " + message, args);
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

        final String packageName = command.getZblbAppNotMalicious().getPackage();

        logMessage("\tpackage=" + packageName);

        boolean notifyChange = false;
        // Only APK_SUSPECTED and SIDELOADED_APP threats are considered; other threat types for the
        // same package are left untouched.
        final List<Threat> knownThreats = ThreatUtil.getActiveThreats(
                Arrays.asList(ThreatType.APK_SUSPECTED, ThreatType.SIDELOADED_APP));
        final DatabaseHelper dbh = new DatabaseHelper(context);

        // Go through all suspected threats we have. If the package name
        // matches, the threat is mitigated and removed from the database.
        logMessage("\tThreat Log: count=" + knownThreats.size());

        for (Threat threat : knownThreats) {
            logMessage("\t\tThreat: package=" + threat.getPackageName());
            // TextUtils.equals treats two nulls as equal, so a threat with no package matches a
            // command with no package.
            if (TextUtils.equals(threat.getPackageName(), packageName)) {
                logMessage("\t\t\tRemoving Threat from LOG: " + threat.getPackageName());
                // The threat is marked mitigated first, then its row is deleted from the writable
                // database.
                threat.setAppMitigated(context, Threat.AppMitigationReason.NOT_MALICIOUS);
                CupboardFactory.cupboard().withDatabase(dbh.getWritableDatabase()).delete(threat);

                notifyChange = true;

                // Knox restrictions are lifted once per matching threat, so several matches repeat
                // these calls.
                KnoxManager.allowPackageTraffic(context, packageName);
                KnoxManager.allowApp(context, packageName);
                KnoxManager.enableApp(context, packageName);
            }
        }

        // The provider is notified once after the loop, and only if at least one threat was
        // removed.
        if (notifyChange) {
            // Now notify the ThreatsApps Provider of the data change for a successful removal.
            logMessage("\tNotifying ContentProvider of change.");
            context.getContentResolver().notifyChange(ZDetectionProvider
                    .getContentUriThreatsApps(context), null);
        }

        // A failure to close is only logged and does not propagate.
        try {
            dbh.close();
        } catch (Exception e) {
            logMessage("\tException closing threat db: " + e);
        }
    }
}
