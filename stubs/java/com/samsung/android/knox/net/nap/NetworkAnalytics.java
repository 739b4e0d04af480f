/*
 * Stand-in for the Samsung Knox SDK's NetworkAnalytics (not served by any registry). No profile
 * is ever started on this stand-in device, so stopping one fails (-1).
 */
package com.samsung.android.knox.net.nap;

public class NetworkAnalytics {

    private static final int NOT_RUNNING = -1;

    public int stop(String profileName) {
        return NOT_RUNNING;
    }
}
