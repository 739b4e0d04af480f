/*
 * Stand-in for the Samsung Knox SDK's ApplicationPolicy (not served by any registry). Knox
 * refuses its calls with SecurityException while no licence is active, and the licence stand-in
 * never activates one, so every call is refused.
 */
package com.samsung.android.knox.application;

import com.samsung.android.knox.AppIdentity;

import java.util.List;

public class ApplicationPolicy {

    private static final String NO_LICENCE = "No active Knox licence";

    public boolean setDisableApplication(String packageName) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean setEnableApplication(String packageName) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean getApplicationStateEnabled(String packageName) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        throw new SecurityException(NO_LICENCE);
    }

    public List<String> addPackagesToPreventStartBlackList(List<String> packageList) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean removePackagesFromPreventStartBlackList(List<String> packageList) {
        throw new SecurityException(NO_LICENCE);
    }

    public List<String> addPackagesToForceStopBlackList(List<String> packageList) {
        throw new SecurityException(NO_LICENCE);
    }

    public void setApplicationUninstallationDisabled(String packageName) {
        throw new SecurityException(NO_LICENCE);
    }

    public int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        throw new SecurityException(NO_LICENCE);
    }
}
