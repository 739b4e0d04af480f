package com.prinevia.zdetection.internal;

/**
 * Told when the app's own local VPN or another app's VPN starts or stops.
 */
public interface ZVpnCallback {

    void onVpnStarted();

    void onVpnStopped();

    void onExternalVpnStarted();

    void onExternalVpnStopped();
}
