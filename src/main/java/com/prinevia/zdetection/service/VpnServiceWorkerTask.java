package com.prinevia.zdetection.service;

/**
 * Runnable that forwards to the listener's network change handler.
 * 
 */
class VpnServiceWorkerTask implements Runnable {

    private final ExternalVpnListener worker;

    public VpnServiceWorkerTask(final ExternalVpnListener worker) {
        this.worker = worker;
    }

    /**
     * Lets network change handling run on whichever thread or executor this task is posted to.
     */
    @Override
    public void run() {
        worker.onNetworkChanged();
    }
}
