package com.prinevia.zdetection.service;

/**
 * Told when the network under the local VPN changes.
 */
public interface ExternalVpnListener {

    void onNetworkChanged();
}
