/*
 * Stand-in for the Samsung Knox SDK's RestrictionPolicy (not served by any registry). It keeps
 * each switch it is told (everything allowed at first) and answers from it.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    private volatile boolean vpn = true;
    private volatile boolean bluetooth = true;
    private volatile boolean cellularData = true;
    private volatile boolean wifi = true;
    private volatile boolean nfc = true;
    private volatile boolean androidBeam = true;

    public boolean allowVpn(boolean allow) {
        vpn = allow;
        return true;
    }

    public boolean isVpnAllowed() {
        return vpn;
    }

    public boolean allowBluetooth(boolean allow) {
        bluetooth = allow;
        return true;
    }

    public boolean isBluetoothEnabled(boolean showMsg) {
        return bluetooth;
    }

    public boolean setCellularData(boolean enable) {
        cellularData = enable;
        return true;
    }

    public boolean isCellularDataAllowed() {
        return cellularData;
    }

    public boolean allowWiFi(boolean allow) {
        wifi = allow;
        return true;
    }

    public boolean setEnableNFC(boolean enable) {
        nfc = enable;
        return true;
    }

    public boolean isNFCEnabled() {
        return nfc;
    }

    public boolean allowAndroidBeam(boolean allow) {
        androidBeam = allow;
        return true;
    }
}
