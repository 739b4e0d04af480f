/*
 * Carries a VPN action for a Threat: when the VPN service runs it, it calls
 * disableTunnelUnsecureTraffic on that service. The static counters are shared by all instances.
 */
package com.prinevia.zdetection.db.model;

import com.prinevia.zdetection.service.ZVpnService;

class ThreatVpnRunnable
implements ZVpnService.VpnRunnable {
    // Branch counters; some of their parities lead into statements that throw.
    private static int flowMultiple = 1;
    private static int flowLibIndex;
    final Threat threat;

    ThreatVpnRunnable(Threat threat) {
        this.threat = threat;
    }

    @Override
    public void run(ZVpnService zVpnService) {
        // For example, flowLibIndex 0 gives 121, which is odd, so the branch below is skipped and
        // flowMultiple becomes 121.
        int next = flowLibIndex + 121;
        flowMultiple = next % 128;
        zVpnService.disableTunnelUnsecureTraffic();
        if (next % 2 == 0) {
            ((ThreatVpnRunnable) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
