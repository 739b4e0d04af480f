/*
 * Handles notification actions, sent as intent extras, on the IntentService worker thread. The
 * protect extras clear the unsecured Wi-Fi notification, start or reconfigure the local VPN to
 * tunnel traffic while on Wi-Fi, and record per-BSSID trust and alert suppression. TRUST marks the
 * network trusted and stops any VPN. ENABLE_PHISHING, checked only when none of the other action
 * extras is present, applies the VPN policy.
 */
package com.prinevia.zips;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.smartone.zips.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;

public class VpnNotificationService extends IntentService {
    public VpnNotificationService() {
        super("VpnNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String message = "onReceive: " + intent;

        Context context = getApplicationContext();

        // PROTECT_ONCE, PROTECT_ALWAYS, ENABLE or TRUST enter this branch, and the unsecured Wi-Fi
        // notification is cleared first.
        boolean protect = intent.hasExtra("PROTECT_ONCE") || intent.hasExtra("PROTECT_ALWAYS") || intent.hasExtra("ENABLE");
        if (protect || intent.hasExtra("TRUST")) {
            ZipsApp.getInstance().cancelNotification(R.string.unsecured_wifi_network);

            //Start the VPN on the current Wi-Fi network.
            if (protect && WifiHelper.isWifiConnected(ZipsApp.getInstance().getApplicationContext())) {
                // When the VPN is not running, it is enabled with a permission request. The
                // justification intent is passed only while STAT_VPN_JUSTIFICATION_SHOWN is false,
                // otherwise null. A running service just gets the same tunnel callback.
                if (!ZVpnService.isRunning()) {
                    ZVpnService.enableLocalVpnAndAskPermission(context, service -> service.enableTunnelUnsecureTraffic(""), ZipsStatistics.getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false) ? null : ZipsApp.getInstance().getJustificationIntent());
                } else {
                    ZVpnService.runOnVpnService(context, service -> service.enableTunnelUnsecureTraffic(""));
                }
            }

            String bssid;
            // An ID extra takes precedence over the currently connected BSSID, so the trust
            // settings apply to the network named in the intent.
            if (intent.hasExtra("ID")) {
                bssid = intent.getStringExtra("ID");
            } else {
                bssid = WifiHelper.getCurrentBSSID(context);
            }

            // The checks run in order, so when several extras are present PROTECT_ALWAYS wins,
            // then PROTECT_ONCE, then ENABLE, then TRUST. PROTECT_ALWAYS leaves the network
            // untrusted with alerts suppressed; PROTECT_ONCE keeps alerts on.
            if (intent.hasExtra("PROTECT_ALWAYS")) {
                WifiHelper.setNetworkTrusted(context, bssid, false);
                WifiHelper.setNetworkSuppressAlerts(context, bssid, true);
            } else if (intent.hasExtra("PROTECT_ONCE")) {
                WifiHelper.setNetworkTrusted(context, bssid, false);
                WifiHelper.setNetworkSuppressAlerts(context, bssid, false);
            } else if (intent.hasExtra("ENABLE")) {
                // Only records the tunnel state; trust and alert settings stay unchanged.
                ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", true);
            } else if (!intent.hasExtra("IGNORE") && intent.hasExtra("TRUST")) {
                WifiHelper.setNetworkTrusted(context, bssid, true);

                //Stop any existing VPN.
                ZVpnService.stopVpnIfRunning(context);
            }
        } else if ( intent.hasExtra("ENABLE_PHISHING") ) {
            VpnUtil.applyPolicy( context );
        }
    }
}
