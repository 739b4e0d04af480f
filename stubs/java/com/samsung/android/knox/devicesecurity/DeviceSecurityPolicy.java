/*
 * Stand-in for the Samsung Knox SDK's DeviceSecurityPolicy (not served by any registry). It
 * keeps whether device encryption is required.
 */
package com.samsung.android.knox.devicesecurity;

import android.content.ComponentName;

public class DeviceSecurityPolicy {

    private volatile boolean requireDeviceEncryption = false;

    public void setRequireDeviceEncryption(ComponentName admin, boolean value) {
        requireDeviceEncryption = value;
    }
}
