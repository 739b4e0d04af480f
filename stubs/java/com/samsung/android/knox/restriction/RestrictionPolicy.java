/*
 * Stand-in for the Samsung Knox SDK's RestrictionPolicy (not served by any registry). Knox
 * refuses its calls with SecurityException while no licence is active, and the licence stand-in
 * never activates one, so every call is refused.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    private static final String NO_LICENCE = "No active Knox licence";

    public boolean allowVpn(boolean allow) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean allowBluetooth(boolean allow) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean setCellularData(boolean enable) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean allowWiFi(boolean allow) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean setEnableNFC(boolean enable) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean allowAndroidBeam(boolean allow) {
        throw new SecurityException(NO_LICENCE);
    }
}
