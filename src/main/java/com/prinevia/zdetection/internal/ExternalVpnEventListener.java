/*
 * Relays a VpnWatcher's external VPN start and stop events to ZDetectionInternal; the manager
 * argument isn't kept.
 */
package com.prinevia.zdetection.internal;

class ExternalVpnEventListener implements VpnWatcher.ExternalVpnListener {

    ExternalVpnEventListener(DetectionWorkerManager managerParm)
    {

    }

    @Override
    public void onExternalVpnStopped() {
        ZDetectionInternal.onExternalVpnStopped();
    }

    @Override
    public void onExternalVpnStarted() {
        ZDetectionInternal.onExternalVpnStarted();
    }

}
