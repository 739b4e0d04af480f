/*
 * Stand-in for the Samsung Knox SDK's EnterpriseKnoxManager (premium policies; the SDK is not
 * served by any registry): one audit log and one network analytics object per application.
 * Only the members the app calls are here.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.net.nap.NetworkAnalytics;

import java.util.Map;
import java.util.WeakHashMap;

public class EnterpriseKnoxManager {

    private static final Map<Context, EnterpriseKnoxManager> DEVICES = new WeakHashMap<>();

    private final AuditLog auditLog;
    private final NetworkAnalytics networkAnalytics = new NetworkAnalytics();

    private EnterpriseKnoxManager(Context context) {
        auditLog = new AuditLog(context);
    }

    public static synchronized EnterpriseKnoxManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        EnterpriseKnoxManager ekm = DEVICES.get(app);
        if (ekm == null) {
            ekm = new EnterpriseKnoxManager(app);
            DEVICES.put(app, ekm);
        }
        return ekm;
    }

    public AuditLog getAuditLogPolicy() {
        return auditLog;
    }

    public NetworkAnalytics getNetworkAnalytics() {
        return networkAnalytics;
    }
}
