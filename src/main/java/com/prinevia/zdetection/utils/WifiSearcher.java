/*
 * Lists the BSSIDs of nearby Wi-Fi networks. getBssids calls scanForNetworks, which asks the
 * WifiManager for a fresh scan and, if one starts, registers a WifiScanReceiver that fills a
 * shared list and signals a ConditionVariable; the calling thread blocks on it for up to 15
 * seconds, then unregisters the receiver. If no scan starts, the last cached results are used.
 * getWifiManager and logMessage are package-level doors through which the receiver reaches this
 * class's manager and log.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;

public class WifiSearcher {

    private final Context context;
    /**
     * Package-visible so WifiScanReceiver can read scan results through getWifiManager.
     */
    final WifiManager wifiManager;

    public WifiSearcher(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // Counters mixed on every call; some parities lead into deliberate null dereferences.
    static int tempCounter = 1;
    static int counter;

    static WifiManager getWifiManager(WifiSearcher searcher) {
        int mixed = (counter ^ 51) + ((counter & 51) << 1);
        tempCounter = mixed % 128;
        WifiManager manager = searcher.wifiManager;
        int next = (tempCounter ^ 87) + ((tempCounter & 87) << 1);
        counter = next % 128;
        if (next % 2 != 0) {
            ((WifiSearcher) null).superHashCode();
        }
        return manager;
    }

    static void logMessage(String msg) {
        int mixed = ((counter | 11) << 1) - (counter ^ 11);
        tempCounter = mixed % 128;
        logInfo(msg);
        int next = ((counter | 79) << 1) - (counter ^ 79);
        tempCounter = next % 128;
    }

    private static void logInfo(String msg) {
        int mixed = (counter & 3) + (counter | 3);
        tempCounter = mixed % 128;
        ZLog.i("WifiSearcher", msg);
        int next = ((tempCounter | 91) << 1) - (tempCounter ^ 91);
        counter = next % 128;
        if (next % 2 != 0) {
            ((WifiSearcher) null).superHashCode();
        }
    }

    private List<ScanResult> scanForNetworks() {
        logInfo("getScanResults");
        // Starts closed; only the receiver opens it, so block waits until results arrive or the
        // timeout ends.
        ConditionVariable scanDone = new ConditionVariable(false);

        List<ScanResult> result = new ArrayList<>();

        if (wifiManager.startScan()) {
            logInfo("\tScanning ...");
            WifiScanReceiver receiverWifi = new WifiScanReceiver(this, result, scanDone);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            context.getApplicationContext().registerReceiver(receiverWifi, intentFilter);

            // Returns after at most 15000 ms whether or not results came, so a timeout yields an
            // empty list rather than an error.
            scanDone.block(15000);

            // Unregistered right after waiting so later scan broadcasts no longer write into
            // result once it is returned.
            context.getApplicationContext().unregisterReceiver(receiverWifi);
            int next = tempCounter + 108 - 1;
            counter = next % 128;
        } else {
            // startScan returned false, so no fresh scan is coming and the previously cached
            // results are used instead.
            result.addAll(wifiManager.getScanResults());
            logInfo("\tUsing existing Scan list ...");
        }

        logInfo("\treturning: " + result.size());

        return result;
    }

    public List<String> getBssids(boolean uppercase) {

        logInfo("getAllBssid");
        List<String> ret = new ArrayList<>();

        List<ScanResult> results = scanForNetworks();

        for (ScanResult itm : results)
        {
            // Null entries and entries with an empty or null BSSID are skipped; duplicate BSSIDs
            // are kept.
            if (itm != null)
            {
                int length = counter + 58 - 1;
                tempCounter = length % 128;
                if (!TextUtils.isEmpty(itm.BSSID))
                {
                    length = tempCounter + 11;
                    counter = length % 128;
                    if (!uppercase)
                    {
                        ret.add(itm.BSSID);
                    }
                    else
                    {
                        length = ((counter | 21) << 1) - (counter ^ 21);
                        tempCounter = length % 128;
                        // Uses the default locale, e.g. aa:bb:cc:dd:ee:ff becomes
                        // AA:BB:CC:DD:EE:FF.
                        ret.add(itm.BSSID.toUpperCase());
                    }
                    length = (counter ^ 77) + ((counter & 77) << 1);
                    tempCounter = length % 128;
                }
            }
            int next = (tempCounter ^ 59) + ((tempCounter & 59) << 1);
            counter = next % 128;
        }
        int next = tempCounter + 121;
        counter = next % 128;
        return ret;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
