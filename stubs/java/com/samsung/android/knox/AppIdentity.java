/*
 * Stand-in for the Samsung Knox SDK's AppIdentity (not served by any registry): a package name
 * and an optional signature, handed to policies that refuse it while no Knox licence is active.
 */
package com.samsung.android.knox;

public class AppIdentity {

    public AppIdentity(String packageName, String signature) {
    }
}
