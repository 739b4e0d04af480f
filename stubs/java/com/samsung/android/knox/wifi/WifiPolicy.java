/*
 * Stand-in for the Samsung Knox SDK's WifiPolicy (not served by any registry). Knox refuses its
 * calls with SecurityException while no licence is active, and the licence stand-in never
 * activates one, so every call is refused.
 */
package com.samsung.android.knox.wifi;

public class WifiPolicy {

    private static final String NO_LICENCE = "No active Knox licence";

    public static final int SECURITY_LEVEL_OPEN = 0;
    public static final int SECURITY_LEVEL_WPA = 2;

    public boolean addBlockedNetwork(String ssid) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean removeBlockedNetwork(String ssid) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean setMinimumRequiredSecurity(int securityLevel) {
        throw new SecurityException(NO_LICENCE);
    }
}
