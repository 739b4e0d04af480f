package com.prinevia.zdd.functions;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.prinevia.zdd.ZDD;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Audit of the device's security settings for the rules: passcode, developer options, USB
 * debugging, unknown sources, app verification, storage encryption, accessibility services,
 * device admins, and any single setting.
 */
public class AuditFunctions extends JsonArgReader {

    public AuditFunctions(Context context) {
        super(context);
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(40, new RunAuditAdapter(this));
        ZDD.registerFunction(41, new RunAuditCheckAdapter(this));
        ZDD.registerFunction(42, new RunAuditSetupAdapter(this));
        ZDD.registerFunction(43, new RunAuditSyncAdapter(this));
        ZDD.registerFunction(44, new RunAuditReadAdapter(this));
        ZDD.registerFunction(45, new RunAuditQueryAdapter(this));
        ZDD.registerFunction(46, new RunAuditPolicyAdapter(this));
        ZDD.registerFunction(47, new RunAuditEventsAdapter(this));
        ZDD.registerFunction(48, new RunAuditDumpAdapter(this));
        ZDD.registerFunction(49, new AuditFunctionAdapter(this));
    }

    /** [] → the checks from passcode to storage encryption below, in one object. */
    final Object runAudit(JSONArray args) throws Exception {
        return new JSONObject()
                .put("passcode", runAuditCheck(args))
                .put("developer_mode", runAuditSetup(args))
                .put("usb_debugging", runAuditSync(args))
                .put("unknown_sources", runAuditRead(args))
                .put("verify_apps", runAuditQuery(args))
                .put("encryption_status", runAuditPolicy(args));
    }

    /** [] → whether a PIN, pattern or password protects the device. */
    final Object runAuditCheck(JSONArray args) throws Exception {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceSecure();
    }

    /** [] → whether developer options are on. */
    final Object runAuditSetup(JSONArray args) {
        return Settings.Global.getInt(resolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** [] → whether USB debugging is on. */
    final Object runAuditSync(JSONArray args) {
        return Settings.Global.getInt(resolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /** [] → whether installs from unknown sources are allowed device-wide. */
    final Object runAuditRead(JSONArray args) {
        return Settings.Secure.getInt(resolver(), "install_non_market_apps", 0) != 0;
    }

    /** [] → whether app verification (Play Protect) is on; it is on unless set off. */
    final Object runAuditQuery(JSONArray args) throws Exception {
        return Settings.Global.getInt(resolver(), "package_verifier_enable", 1) != 0;
    }

    /** [] → DevicePolicyManager's storage encryption status (ENCRYPTION_STATUS_*). */
    final Object runAuditPolicy(JSONArray args) throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm == null ? DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED : dpm.getStorageEncryptionStatus();
    }

    /** [] → the enabled accessibility services (flattened component names). */
    final Object runAuditEvents(JSONArray args) throws Exception {
        JSONArray services = new JSONArray();
        String enabled = Settings.Secure.getString(resolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(enabled)) {
            for (String service : enabled.split(":")) {
                services.put(service);
            }
        }
        return services;
    }

    /** [] → the active device admins (flattened component names). */
    final Object runAuditDump(JSONArray args) throws Exception {
        JSONArray admins = new JSONArray();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> active = dpm == null ? null : dpm.getActiveAdmins();
        if (active != null) {
            for (ComponentName admin : active) {
                admins.put(admin.flattenToString());
            }
        }
        return admins;
    }

    /** [table ("global", "secure" or "system"), name] → the setting's value, or null when unset. */
    final Object runAuditFunction(JSONArray args) throws Exception {
        String table = optString(args, 0);
        String name = optString(args, 1);
        if ("global".equals(table)) {
            return Settings.Global.getString(resolver(), name);
        } else if ("secure".equals(table)) {
            return Settings.Secure.getString(resolver(), name);
        } else if ("system".equals(table)) {
            return Settings.System.getString(resolver(), name);
        }
        throw new IllegalArgumentException("Unknown settings table: " + table);
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }
}
