/*
 * Stand-in for the Samsung Knox SDK's DeviceSecurityPolicy (not served by any registry). Knox
 * refuses it with SecurityException while no licence is active, which with the licence stand-in
 * is always.
 */
package com.samsung.android.knox.devicesecurity;

import android.content.ComponentName;

public class DeviceSecurityPolicy {

    public void setRequireDeviceEncryption(ComponentName admin, boolean value) {
        throw new SecurityException("No active Knox licence");
    }
}
