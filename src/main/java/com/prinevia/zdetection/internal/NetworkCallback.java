package com.prinevia.zdetection.internal;

/**
 * Told when the device connects to or leaves a network (ZDetectionInternal.notifyNetworkConnect
 * and notifyNetworkDisconnect).
 */
public interface NetworkCallback {

    /**
     * A network was joined.
     *
     * @param name the network's name (its BSSID)
     * @param wifiOrCellular what the caller passes with the connect
     */
    void onConnect(String name, boolean wifiOrCellular);

    /**
     * A network was left.
     *
     * @param name the network's name (its BSSID)
     */
    void onDisconnect(String name);
}
