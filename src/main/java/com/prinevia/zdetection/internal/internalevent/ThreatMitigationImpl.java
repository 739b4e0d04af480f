/*
 * Carries out device-side responses to a reported threat: turning Wi-Fi off and recording the
 * network, routing traffic into the local VPN service either as a sinkhole or as a tunnel, killing
 * a package's background processes or a PID, and turning Bluetooth off. The two VPN actions share
 * one decision. If the service is not running and either VpnService.prepare returns a consent
 * intent or the app is not in the foreground, they set static flags on ZVpnService and pass a
 * runnable to enableLocalVpnAndAskPermission. Otherwise they start the service if needed and queue
 * the runnable with runOnVpnService.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.net.wifi.WifiManager;

import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

public class ThreatMitigationImpl extends AttackReportHandler {
    // Control-flow state counters
    private static int seed = 0;
    private static int step = 1;
    /**
     * Adds a fixed prefix to each message and passes objArr to ZLog.i as its formatting arguments.
     */
    private static void log(String s, Object... objArr) {
        ZLog.i("ReportAttackImpl: " + s, objArr);
        step = (seed + 111) % 128;
        if ((step % 2 == 0 ? (char) 1 : (char) 0) == 1) {
            Object arr[] = null;
            int length = arr.length;
            return;
        }
    }

    @Override
    void disconnectWifi(Context context) {
        // Turns Wi-Fi off through the application context's WifiManager, counts the forced
        // disconnect in ZipsStatistics, then stores the BSSID read afterwards as a true flag keyed
        // by that BSSID.
        step = (seed + 117) % 128;
        String bssid;
        if (step % 2 != 0) {
            log("Running command: Disconnecting wifi");
            ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            ZipsStatistics.incStat("STAT_WIFI_FORCE_DISCONNECT", 1L);
            // The BSSID is read after setWifiEnabled(false); when it comes back null the method
            // ends without writing a preference.
            bssid = WifiHelper.getCurrentBSSID(context);
            if (bssid == null) return;
        } else {
            log("Running command: Disconnecting wifi");
            ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            ZipsStatistics.incStat("STAT_WIFI_FORCE_DISCONNECT", 0L);
            bssid = WifiHelper.getCurrentBSSID(context);
            if (bssid == null) return;
        }
        step = (seed + 47) % 128;
        // commit writes synchronously, so the flag is stored before the method returns; a repeated
        // disconnect from the same BSSID just rewrites true.
        context.getSharedPreferences("disconnected_wifi", Context.MODE_PRIVATE).edit().putBoolean(bssid, true).commit();
        step = (seed + 5) % 128;
    }

    @Override
    public void applySinkhole(Context context, Threat threat) {
        // These log calls query isRunning, prepare and the foreground state for diagnostics only;
        // the decision below queries them again.
        log("applyNetworkSinkhole for threat: " + threat.getThreatUUID());
        log("\tRunning: ", ZVpnService.isRunning());
        log("\tprepare: ", VpnService.prepare(context));
        log("\tForeground: " +
                ZDetectionInternal.isApplicationInForeground());

        // Stays false when the VPN service is already running, so a running service is reused
        // without any consent request.
        boolean askPermission = false;
        if (!ZVpnService.isRunning()) {
            step = (seed + 115) % 128;
            Intent prepareIntent = VpnService.prepare(context);
            if (step % 2 == 0) {
                int quotient = 97 / 0;
            }
            // Example: the service is stopped, prepare returns null and the app is in the
            // background, which gives true and the permission path; only null plus foreground
            // leads to the direct start below.
            askPermission = prepareIntent != null || !ZDetectionInternal.isApplicationInForeground();
        }

        if (askPermission) {
            // The flag is set before the start-and-permission request is made.
            ZVpnService.WasStartedBySinkhole = true;

            ZVpnService.VpnRunnable runnable = new ZVpnService.VpnRunnable() {
                @Override
                public void run(ZVpnService vpnService) {
                    // Runs only when a service instance is handed in; the threat is captured from
                    // the enclosing call.
                    vpnService.enableNetworkSinkhole(threat.getThreatUUID());
                }
            };

            ZVpnService.enableLocalVpnAndAskPermission(context, runnable, null);
        } else {
            // isRunning is checked again here; the sinkhole flag is set only when this call itself
            // starts the service.
            if (!ZVpnService.isRunning()) {
                ZVpnService.WasStartedBySinkhole = true;

                Intent intent = new Intent(context, ZVpnService.class);
                context.startService(intent);
                step = (seed + 119) % 128;
            }

            // Queued straight after startService without waiting for the service; run enables the
            // sinkhole for the threat's UUID.
            ZVpnService.runOnVpnService(context, new ZVpnService.VpnRunnable() {
                private static int runSeed = 0;
                private static int runStep = 1;

                @Override
                public void run(ZVpnService vpnService) {
                    runStep = (runSeed + 27) % 128;
                    vpnService.enableNetworkSinkhole(threat.getThreatUUID());
                    runSeed = (runStep + 43) % 128;
                    if (runSeed % 2 != 0) {
                        Object arr[] = null;
                        int length = arr.length;
                    }
                }
            });
            seed = (step + 33) % 128;
        }
        seed = (step + 43) % 128;
        if (seed % 2 != 0) {
            int quotient = 33 / 0;
        }
    }

    @Override
    void killProcess(Context context, String packageName, int pid) {
        // The package and pid steps are independent: either, both or neither may run, depending on
        // the arguments.
        log("killProcess: " + packageName);

        if (packageName != null) {
            seed = (step + 111) % 128;
            boolean empty = packageName.equals("");
            if (seed % 2 != 0) {
                Object arr[] = null;
                int length = arr.length;
            }
            // A null or empty package name skips ActivityManager entirely.
            if (!empty) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                log("\tTrying to kill application : ", packageName);
                // killBackgroundProcesses acts only on the package's background processes.
                am.killBackgroundProcesses(packageName);
                step = (seed + 13) % 128;
            }
        }

        // A zero or negative pid skips the kill.
        if (pid > 0) {
            step = (seed + 5) % 128;
            if (step % 2 == 0) {
                log("\tTrying to kill PID : ", pid);
            } else {
                log("\tTrying to kill PID : ", pid);
            }
            android.os.Process.killProcess(pid);
        }
        step = (seed + 35) % 128;
    }

    @Override
    void disableBluetooth() {
        seed = (step + 1) % 128;
        log("Running command: Disconnecting BT");
        // On devices without Bluetooth getDefaultAdapter returns null and nothing happens; an
        // adapter that is already disabled is left alone.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null) {
            step = (seed + 57) % 128;
            if (adapter.isEnabled()) {
                step = (seed + 107) % 128;
                boolean evenStep = step % 2 == 0;
                adapter.disable();
                if (evenStep) {
                    int quotient = 12 / 0;
                }
            }
        }
    }

    @Override
    public void tunnelTraffic(Context context, Threat threat) {
        // Follows the same decision as applySinkhole, but sets the tunnel flags and enables
        // tunnelling of unsecure traffic for the threat's UUID.
        log("tunnelUnsecureTraffic for threat: " + threat.getThreatUUID());
        log("\tRunning: ", ZVpnService.isRunning());
        log("\tprepare: ", VpnService.prepare(context));
        log("\tForeground: " + ZDetectionInternal.isApplicationInForeground());

        boolean askPermission = false;
        if (!ZVpnService.isRunning()) {
            step = (seed + 75) % 128;
            Intent prepareIntent = VpnService.prepare(context);
            if (step % 2 == 0) {
                Object arr[] = null;
                int length = arr.length;
            }
            // Consent is needed when prepare returns an intent; otherwise the foreground check
            // decides. For example, null plus foreground gives false and the direct path.
            askPermission = prepareIntent != null;
            if (!askPermission) {
                step = (seed + 29) % 128;
                askPermission = !ZDetectionInternal.isApplicationInForeground();
            }
        }

        if (askPermission) {
            // Both tunnel flags are set before the permission request, so they are already set
            // when the runnable is later handed a service.
            ZVpnService.WasStartedByTunnelUnsecureTrafficAction = true;
            ZVpnService.isTunnelUnsecureTrafficEnabled = true;

            ZVpnService.VpnRunnable runnable = new ZVpnService.VpnRunnable() {
                private static int runSeed = 0;
                private static int runStep = 1;

                @Override
                public void run(ZVpnService vpnService) {
                    runStep = (runSeed + 33) % 128;
                    if (runStep % 2 == 0) {
                        vpnService.enableTunnelUnsecureTraffic(threat.getThreatUUID());
                        int quotient = 10 / 0;
                    } else {
                        vpnService.enableTunnelUnsecureTraffic(threat.getThreatUUID());
                    }
                    runSeed = (runStep + 75) % 128;
                }
            };

            ZVpnService.enableLocalVpnAndAskPermission(context, runnable, null);
            seed = (step + 13) % 128;
            // Returning here keeps the direct start below from also running.
            return;
        }

        // Here the flags are set only when this call starts the service; if the service was
        // already running, they keep their current values.
        if (!ZVpnService.isRunning()) {
            ZVpnService.WasStartedByTunnelUnsecureTrafficAction = true;
            ZVpnService.isTunnelUnsecureTrafficEnabled = true;

            Intent intent = new Intent(context, ZVpnService.class);
            context.startService(intent);
        }

        // The direct path uses TunnelUnsecureTrafficRunnable, built from this instance and the
        // threat, instead of an inline runnable.
        ZVpnService.runOnVpnService(context, new TunnelUnsecureTrafficRunnable(this, threat));
    }
}
