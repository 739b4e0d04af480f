/*
 * Handles the whitelist-access-points command: it records the update time as a statistic, then
 * checks every stored network threat against the whitelist through Zips, and marks each matching
 * threat mitigated before deleting it.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zips;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

public class WhitelistAccessPointsCommand implements ZipsCommandHandler {

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_WHITELIST_ACCESS_POINTS;
    }

    @Override
    public void handle(Context context, ZipsZcloud.zIPSCommand cmd, String signature) throws Exception {
        logMessage("handle()");
        // The stored value is the current wall-clock time in epoch milliseconds.
        ZipsStatistics.setStat("STAT_AP_WHITELIST_UPDATE_DATE",
                System.currentTimeMillis());

        for(Threat t : ThreatUtil.getAllNetworkThreats()) {
            // The BSSID is only used while location is enabled.
            String bssid="";
            if (ZDetectionInternal.isLocationEnabled(context)) {
                bssid = t.getBSSID();
            }
            String ssid = t.getSSID();
            // The whitelist is matched per threat type, so the same network can be whitelisted for
            // one threat type but not another.
            int threatType = t.getThreatType().getValue();

            logMessage("Threat - " + t.getThreatUUID());
            logMessage("\tbssid:" + bssid);
            logMessage("\tssid:" + ssid);
            logMessage("\ttype:" + t);

            // Check the access point against the whitelist.
            if (Zips.isNetworkWhitelisted(bssid, ssid, threatType)) {
                logMessage("\t\tWhitelisted. Mitigating. Removing.");

                t.setMitigated(context);
                ThreatUtil.deleteThreat(context, t);
            }
        }
    }

    private static void logMessage(String message) {
        ZLog.i("SetWhitelistAccessPoints: " + message);
    }
}
