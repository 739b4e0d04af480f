/*
 * Stand-in for the Samsung Knox SDK's PhoneRestrictionPolicy (not served by any registry). It
 * keeps the call and SMS switches it is told and answers from them.
 */
package com.samsung.android.knox.restriction;

public class PhoneRestrictionPolicy {

    private volatile boolean emergencyCallOnly = false;
    private volatile boolean incomingSms = true;
    private volatile boolean outgoingSms = true;

    public boolean setEmergencyCallOnly(boolean enable) {
        emergencyCallOnly = enable;
        return true;
    }

    public boolean getEmergencyCallOnly(boolean allAdmins) {
        return emergencyCallOnly;
    }

    public boolean allowIncomingSms(boolean allow) {
        incomingSms = allow;
        return true;
    }

    public boolean allowOutgoingSms(boolean allow) {
        outgoingSms = allow;
        return true;
    }

    public boolean isOutgoingSmsAllowed() {
        return outgoingSms;
    }
}
