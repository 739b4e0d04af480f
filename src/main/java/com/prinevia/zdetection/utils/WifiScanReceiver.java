/*
 * Collects Wi-Fi scan results for WifiSearcher's scan: when a broadcast arrives, it copies the
 * manager's current nonempty result list into the list it was given and opens the condition
 * variable that the scanning thread waits on.
 */
package com.prinevia.zdetection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {

    // Counters mixed on every call; some parities lead into deliberate exceptions.
    private static int rollingState;
    private static int state = 1;

    final WifiSearcher searcher;
    final List results;
    final ConditionVariable scanDone;

    WifiScanReceiver(WifiSearcher searcher, List result, ConditionVariable scanDone) {
        this.searcher = searcher;
        this.results = result;
        this.scanDone = scanDone;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        WifiSearcher.logMessage("onReceive(): " + intent);
        try {
            // A null or empty list leaves scanDone closed, so the waiting thread keeps blocking
            // until a later broadcast or its timeout.
            if (WifiSearcher.getWifiManager(this.searcher).getScanResults() != null) {
                int mixed = (rollingState ^ 55) + ((rollingState & 55) << 1);
                state = mixed % 128;
                if (WifiSearcher.getWifiManager(this.searcher).getScanResults().size() > 0) {
                    mixed = (state & 23) + (state | 23);
                    rollingState = mixed % 128;
                    this.results.addAll(WifiSearcher.getWifiManager(this.searcher).getScanResults());

                    // Opened only after the copy, so the results are in place before the waiter is
                    // released.
                    this.scanDone.open();

                    if (mixed % 2 != 0) {
                        int quotient = 58 / 0;
                    }
                    mixed = state + 62 - 1;
                    rollingState = mixed % 128;
                }
            }
            int next = state + 75;
            rollingState = next % 128;
        }
        catch (Exception e) {
            WifiSearcher.logMessage("\tException: " + e);
            // Opening on failure lets the waiter return early with whatever was collected instead
            // of sitting out the full timeout.
            this.scanDone.open();
        }
        int next = state + 81;
        rollingState = next % 128;
        if (next % 2 != 0) {
            ((WifiScanReceiver) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
