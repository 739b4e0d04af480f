/*
 * Plain Runnable bound to one ZVpnService; running it passes that service to the static
 * forwardRestartVpn helper.
 */
package com.prinevia.zdetection.service;

/**
 * Runnable that forwards to ZVpnService.forwardRestartVpn.
 * 
 */
class VpnServiceTask implements Runnable {

    private final ZVpnService service;

    public VpnServiceTask(final ZVpnService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ZVpnService.forwardRestartVpn(service);
    }
}
