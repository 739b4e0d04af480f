/*
 * Receives broadcasts, drops those with no action or arriving before detection has started, and
 * hands the rest to the detection scheduler as a StartupCheckTask with zero delay. The task,
 * skipped on emulators, runs user-present handling, then Wi-Fi handling, then a phishing database
 * update, and swallows any exception. User-present handling reports a device event, tells Zcloud
 * the screen is on and, if no push token is registered, polls for commands at once. A connectivity
 * change pushes the current connection state to Zcloud and, for Wi-Fi, forwards the connect or
 * disconnect to the shared WifiTracker.
 */
package com.prinevia.zdetection.vulntests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.DeviceEventsApi;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.Zcloud;
import com.prinevia.zlog.ZLog;

public class UnlockAndWifiReceiver extends BroadcastReceiver {
    /**
     * Prefixes each message with the receiver tag so its lines can be filtered; the varargs go
     * through to ZLog.i as format arguments.
     */
    private static void logMessage(String message, Object... messageFormat) {
        ZLog.i("UnlockAndWifiReceiver: " + message, messageFormat);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logMessage("onReceive: intent=" + intent + " hashCode=" + hashCode());

        // Both check methods compare the action with equals, so a null action is stopped here
        // before any work is scheduled.
        if (intent.getAction() == null) {
            logMessage("Intent action is null, ignoring");
            return;
        }

        // Broadcasts that arrive before detection starts are dropped, not queued, so such an event
        // is not replayed later.
        if (!ZDetectionInternal.hasZDetectionStarted()) {
            logMessage("UnlockAndWifiReceiver received intent but zdetection not yet started, ignoring");
            return;
        }

        // A delay of 0 runs the checks through the scheduler rather than inside onReceive; the
        // task keeps this receiver, the context and the intent.
        ZDetectionImpl.getInstance().scheduleTask(new StartupCheckTask(this, context, intent), 0);
    }

    /**
     * Every action other than ACTION_USER_PRESENT returns here, so the task can call this for
     * Wi-Fi intents too.
     */
    final void checkUserPresent(Intent intent) {
        if (intent.getAction() == null)
            return;
        if (!intent.getAction().equals(Intent.ACTION_USER_PRESENT))
            return;

        logMessage("\tcheckUserPresent()");

        final DeviceEventsApi zDeviceEvents = ZDeviceEvents.getInstance();
        zDeviceEvents.submit("com.prinevia.zdetection.user_present");

        try {
            Zcloud.notifyScreenOn();
        } catch (Exception e) {
            logMessage("\tException: e");
        }

        // The stat defaults to false, so where it was never set a command poll is scheduled on
        // each unlock.
        if (!ZipsStatistics.getBooleanStat("STAT_PUSH_TOKEN_REGISTERED_V2", false)) {
            logMessage("\t\tReading commands URL on user active.");
            ZDetectionImpl.getInstance().scheduleCommandPoll(0);
        }
    }

    /**
     * WIFI_STATE_CHANGED_ACTION is only logged; CONNECTIVITY_ACTION is the only action that
     * changes any state.
     */
    final void handleWifiIntent(Context context, Intent intent) {
        if ((intent.getAction() == null)) {
            logMessage("checkWifiStatus: action is null.");
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            logMessage("\tWIFI_STATE_CHANGED_ACTION State: " + wifiState);
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Runs for each connectivity change before the network type is checked, so non-Wi-Fi
            // changes reach Zcloud too.
            Zcloud.setConnectionState(WifiHelper.getConnectionStateType(context),  WifiHelper.getCurrentSSID(context), WifiHelper.getCurrentBSSID(context));
            final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Non-Wi-Fi networks stop here and leave WifiTracker untouched.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (!networkInfo.isConnected()) {
                    WifiTracker.INSTANCE.handleDisconnect(context);
                } else {
                    final WifiManager wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
                    if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                        // Arguments follow checkWifi(context, bssid, ssid, shortIpAddress,
                        // dnsServer1, dnsServer2): the gateway fills shortIpAddress, and intToIp
                        // turns the two DHCP DNS ints into strings.
                        WifiTracker.INSTANCE.checkWifi(
                                context, WifiHelper.getCurrentBSSID(context),
                                WifiHelper.getCurrentSSID(context),
                                WifiHelper.getCurrentGateway(context),
                                WifiHelper.intToIp(wifiManager.getDhcpInfo().dns1),
                                WifiHelper.intToIp(wifiManager.getDhcpInfo().dns2));
                    }
                }
            }
        }
    }

     static class StartupCheckTask implements Runnable {

        final UnlockAndWifiReceiver outer;
        final Context context;
        final Intent intent;

         StartupCheckTask(UnlockAndWifiReceiver outer, Context context, Intent intent) {
            this.outer = outer;
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            if (!(ZDetection.isEmulator(this.context))) {
                logMessage("check start.", new Object[0]);
                try {
                    // One catch covers all three steps, so an exception in user-present or Wi-Fi
                    // handling also skips the phishing update.
                    this.outer.checkUserPresent(this.intent);
                    this.outer.handleWifiIntent(this.context, this.intent);
                    Zcloud.updatePhishingDB();
                } catch (Exception e) {
                    // failures in the checks are ignored
                }
                logMessage("check exit.", new Object[0]);
            } else {
                logMessage("Device is emulator, ignoring", new Object[0]);
            }
        }
    }

}
