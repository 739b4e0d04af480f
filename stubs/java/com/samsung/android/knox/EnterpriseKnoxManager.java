/*
 * Stand-in for the Samsung Knox SDK's EnterpriseKnoxManager (premium policies; the SDK is not
 * served by any registry): hands out the audit log, which refuses every call while no Knox
 * licence is active, and network analytics. Only the members the app calls are here.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.net.nap.NetworkAnalytics;

public class EnterpriseKnoxManager {

    public static EnterpriseKnoxManager getInstance(Context context) {
        return new EnterpriseKnoxManager();
    }

    public AuditLog getAuditLogPolicy() {
        return new AuditLog();
    }

    public NetworkAnalytics getNetworkAnalytics() {
        return new NetworkAnalytics();
    }
}
