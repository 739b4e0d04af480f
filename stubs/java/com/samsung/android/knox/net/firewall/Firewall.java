/*
 * Stand-in for the Samsung Knox SDK's Firewall (not served by any registry). Knox refuses its
 * calls with SecurityException while no licence is active, and the licence stand-in never
 * activates one, so every call is refused.
 */
package com.samsung.android.knox.net.firewall;

public class Firewall {

    private static final String NO_LICENCE = "No active Knox licence";

    public enum AddressType { IPV4, IPV6, IPV4_IPV6 }

    public FirewallResponse[] addRules(FirewallRule[] newRules) {
        throw new SecurityException(NO_LICENCE);
    }

    public FirewallResponse[] removeRules(FirewallRule[] oldRules) {
        throw new SecurityException(NO_LICENCE);
    }

    public FirewallResponse enableFirewall(boolean enable) {
        throw new SecurityException(NO_LICENCE);
    }
}
