/*
 * Stand-in for the Samsung Knox SDK's ApplicationPolicy (not served by any registry). It keeps
 * the app states, the prevent-start block list, the uninstalled packages and the battery
 * optimisation allow list it is told, and answers from them.
 */
package com.samsung.android.knox.application;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {

    public static final int ERROR_NONE = 0;

    private final Set<String> disabled = new LinkedHashSet<>();
    private final Set<String> preventStart = new LinkedHashSet<>();
    private final Set<String> uninstalled = new LinkedHashSet<>();
    private final Set<String> batteryWhitelist = new LinkedHashSet<>();
    private final Set<String> forceStopBlocked = new LinkedHashSet<>();
    private final Set<String> uninstallDisabled = new LinkedHashSet<>();

    public synchronized boolean setDisableApplication(String packageName) {
        disabled.add(packageName);
        return true;
    }

    public synchronized boolean setEnableApplication(String packageName) {
        disabled.remove(packageName);
        return true;
    }

    public synchronized boolean getApplicationStateEnabled(String packageName) {
        return !disabled.contains(packageName);
    }

    public synchronized boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        return uninstalled.add(packageName);
    }

    public synchronized List<String> addPackagesToPreventStartBlackList(List<String> packageList) {
        return addNew(preventStart, packageList);
    }

    public synchronized boolean removePackagesFromPreventStartBlackList(List<String> packageList) {
        return preventStart.removeAll(packageList);
    }

    public synchronized List<String> addPackagesToForceStopBlackList(List<String> packageList) {
        return addNew(forceStopBlocked, packageList);
    }

    public synchronized void setApplicationUninstallationDisabled(String packageName) {
        uninstallDisabled.add(packageName);
    }

    public synchronized int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        batteryWhitelist.add(appIdentity.getPackageName());
        return ERROR_NONE;
    }

    /** Adds the packages to the list and returns those that were not on it yet. */
    private static List<String> addNew(Set<String> list, List<String> packageList) {
        List<String> added = new ArrayList<>();
        for (String packageName : packageList) {
            if (list.add(packageName)) {
                added.add(packageName);
            }
        }
        return added;
    }
}
