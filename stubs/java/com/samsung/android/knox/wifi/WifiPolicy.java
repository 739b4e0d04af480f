/*
 * Stand-in for the Samsung Knox SDK's WifiPolicy (not served by any registry). It keeps the
 * blocked networks and the minimum security level it is told and answers from them.
 */
package com.samsung.android.knox.wifi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WifiPolicy {

    public static final int SECURITY_LEVEL_OPEN = 0;
    public static final int SECURITY_LEVEL_WPA = 2;

    private final Set<String> blockedNetworks = new LinkedHashSet<>();
    private volatile int minimumSecurity = SECURITY_LEVEL_OPEN;

    public synchronized boolean addBlockedNetwork(String ssid) {
        return blockedNetworks.add(ssid);
    }

    public synchronized boolean removeBlockedNetwork(String ssid) {
        return blockedNetworks.remove(ssid);
    }

    public synchronized List<String> getBlockedNetworks() {
        return new ArrayList<>(blockedNetworks);
    }

    public boolean setMinimumRequiredSecurity(int securityLevel) {
        minimumSecurity = securityLevel;
        return true;
    }
}
