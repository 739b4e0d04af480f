/*
 * Runnable handed to runOnVpnService. When run with the VPN service, it enables tunnelling of
 * unsecure traffic for the stored threat's UUID.
 */
package com.prinevia.zdetection.internal.internalevent;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;

class TunnelUnsecureTrafficRunnable implements ZVpnService.VpnRunnable {

    /**
     * The ThreatMitigationImpl argument is not kept; only this threat is stored.
     */
    final Threat threat;
    // Control-flow state counters
    private static int seed = 0;
    private static int step = (seed + 1) % 128;

    TunnelUnsecureTrafficRunnable(ThreatMitigationImpl threatMitigation,
                                         Threat threat) {
        this.threat = threat;
    }

    @Override
    public void run(ZVpnService vpnService) {
        seed = (step + 105) % 128;
        // Both branches call enableTunnelUnsecureTraffic with the same UUID, so the call happens
        // whatever the parity of seed.
        if (seed % 2 != 0) {
            vpnService.enableTunnelUnsecureTraffic(threat.getThreatUUID());

            Object arr[] = null;
            int length = arr.length;
        } else {
            vpnService.enableTunnelUnsecureTraffic(threat.getThreatUUID());
        }
        step = (seed + 3) % 128;
        if (step % 2 == 0) {
            Object arr[] = null;
            int length = arr.length;
        }
    }
}
