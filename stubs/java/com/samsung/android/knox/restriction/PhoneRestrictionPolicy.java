/*
 * Stand-in for the Samsung Knox SDK's PhoneRestrictionPolicy (not served by any registry). Knox
 * refuses its calls with SecurityException while no licence is active, and the licence stand-in
 * never activates one, so every call is refused.
 */
package com.samsung.android.knox.restriction;

public class PhoneRestrictionPolicy {

    private static final String NO_LICENCE = "No active Knox licence";

    public boolean setEmergencyCallOnly(boolean enable) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean allowIncomingSms(boolean allow) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean allowOutgoingSms(boolean allow) {
        throw new SecurityException(NO_LICENCE);
    }
}
