package com.prinevia.zdetection.knox;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zips.ZipsDeviceAdminReceiver;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.samsung.android.knox.wifi.WifiPolicy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's Knox wrapper: keeps the Knox licence keys and asks Knox to activate them, and applies
 * threat responses, Knox features and data loss prevention actions through the Knox policy
 * objects. Knox refuses policies (SecurityException) while no licence is active; every call logs
 * what Knox answered and goes on.
 */
public class KnoxManager {

    private static final String TAG = "ZKNOX";
    private static final String PREFS = "knox_manager";
    /** The type of the key last sent to Knox for activation. */
    private static final String ACTIVATED_KEY_TYPE = "activated_key_type";
    private static final String DLP_INTERFACES = "dlp_interfaces";

    public enum KnoxKeyType { STANDARD, ADVANCED_MTD }

    /** One call on the Knox policies; false or a non-zero int is Knox refusing it. */
    private interface KnoxCall {
        Object run(EnterpriseDeviceManager edm) throws Exception;
    }

    private static boolean apply(Context context, String what, KnoxCall call) {
        try {
            Object result = call.run(EnterpriseDeviceManager.getInstance(context));
            ZLog.i(TAG, what + ": " + result);
            if (result instanceof Integer) {
                return (Integer) result == 0;
            }
            return !Boolean.FALSE.equals(result);
        } catch (Throwable e) {
            // SecurityException without a licence, NoClassDefFoundError without Knox
            ZLog.e(TAG, what + " failed: " + e);
            return false;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isKnoxDevice() {
        try {
            return EnterpriseDeviceManager.getAPILevel() > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    // ---- licence ----

    public static void setApiKey(Context context, String key, KnoxKeyType type) {
        getPrefs(context).edit().putString(type.name(), key).apply();
    }

    /**
     * Asks Knox to activate the MTD key, or the standard key when there is none. Knox answers with
     * KNOX_LICENSE_STATUS, which KnoxLicenseReceiver takes.
     */
    public static void activateLicense(final Context context) {
        KnoxKeyType type = KnoxKeyType.ADVANCED_MTD;
        String key = getPrefs(context).getString(type.name(), "");
        if (TextUtils.isEmpty(key)) {
            type = KnoxKeyType.STANDARD;
            key = getPrefs(context).getString(type.name(), "");
        }
        if (TextUtils.isEmpty(key)) {
            ZLog.w(TAG, "activateLicense: no Knox key yet");
            return;
        }
        getPrefs(context).edit().putString(ACTIVATED_KEY_TYPE, type.name()).apply();
        final String licenseKey = key;
        apply(context, "activateLicense " + type, edm -> {
            KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(licenseKey);
            return null;
        });
    }

    public static void deActivateLicense(final Context context) {
        final String key = getPrefs(context).getString(KnoxKeyType.ADVANCED_MTD.name(), "");
        getPrefs(context).edit().remove(ACTIVATED_KEY_TYPE).apply();
        apply(context, "deActivateLicense", edm -> {
            KnoxEnterpriseLicenseManager.getInstance(context).deActivateLicense(key);
            return null;
        });
    }

    /** True once Knox has accepted the key last sent for activation. */
    public static boolean isActivated(Context context) {
        return KnoxLicenseReceiver.isEnabled && getPrefs(context).contains(ACTIVATED_KEY_TYPE);
    }

    public static boolean isMtdActivated(Context context) {
        return isActivated(context)
                && KnoxKeyType.ADVANCED_MTD.name().equals(getPrefs(context).getString(ACTIVATED_KEY_TYPE, ""));
    }

    public static void sendKnoxStateEvent(Context context, Zcloud.zEventKnoxMtdStateUpdate.KnoxStateType state, String message) {
        Zcloud.zEventHeader header = Zcloud.zEventHeader.newBuilder()
                .setType(Zcloud.event_type.GENERIC_EVENT)
                .setGenericEvent(Zcloud.generic_event_names.EVENT_KNOX_MTD_STATE_UPDATE)
                .build();
        Zcloud.zGeneralEvent general = Zcloud.zGeneralEvent.newBuilder()
                .setKnoxMtdStateUpdate(Zcloud.zEventKnoxMtdStateUpdate.newBuilder().setState(state).setMessage(message))
                .build();
        com.prinevia.zips.Zcloud.notifyEventObj(Zcloud.zEvent.newBuilder().setHeader(header).setGeneralEvent(general).build());
    }

    // ---- applications ----

    /** Knox's enabled state of the package; true when Knox can't tell. */
    public static boolean getApplicationStateEnabled(Context context, String packageName) {
        try {
            return EnterpriseDeviceManager.getInstance(context).getApplicationPolicy().getApplicationStateEnabled(packageName);
        } catch (Throwable e) {
            ZLog.e(TAG, "getApplicationStateEnabled failed: " + e);
            return true;
        }
    }

    public static boolean addPackageToBatteryOptimizationWhiteList(Context context, String packageName) {
        return apply(context, "addPackageToBatteryOptimizationWhiteList " + packageName,
                edm -> edm.getApplicationPolicy().addPackageToBatteryOptimizationWhiteList(new AppIdentity(packageName, null)));
    }

    public static void blockApp(Context context, String packageName) {
        apply(context, "blockApp " + packageName,
                edm -> edm.getApplicationPolicy().addPackagesToPreventStartBlackList(Collections.singletonList(packageName)));
    }

    public static void allowApp(Context context, String packageName) {
        apply(context, "allowApp " + packageName,
                edm -> edm.getApplicationPolicy().removePackagesFromPreventStartBlackList(Collections.singletonList(packageName)));
    }

    public static void enableApp(Context context, String packageName) {
        apply(context, "enableApp " + packageName, edm -> edm.getApplicationPolicy().setEnableApplication(packageName));
    }

    public static void disableApplication(Context context, String packageName) {
        apply(context, "disableApplication " + packageName, edm -> edm.getApplicationPolicy().setDisableApplication(packageName));
    }

    public static void uninstallApplication(Context context, String packageName, boolean keepData) {
        apply(context, "uninstallApplication " + packageName,
                edm -> edm.getApplicationPolicy().uninstallApplication(packageName, keepData));
    }

    /** Keeps this app, whose VPN checks the sites, from being stopped or uninstalled. */
    public static void enforceSiteInsight(Context context) {
        final String own = context.getPackageName();
        apply(context, "enforceSiteInsight", edm -> {
            edm.getApplicationPolicy().setApplicationUninstallationDisabled(own);
            return edm.getApplicationPolicy().addPackagesToForceStopBlackList(Collections.singletonList(own));
        });
    }

    // ---- firewall ----

    private static FirewallRule denyRule(String ip, String packageName) {
        Firewall.AddressType addressType = "*".equals(ip) ? Firewall.AddressType.IPV4_IPV6
                : ip.contains(":") ? Firewall.AddressType.IPV6 : Firewall.AddressType.IPV4;
        FirewallRule rule = new FirewallRule(FirewallRule.RuleType.DENY, addressType);
        rule.setIpAddress(ip);
        rule.setPortNumber("*");
        if (packageName != null) {
            rule.setApplication(new AppIdentity(packageName, null));
        }
        return rule;
    }

    private static boolean succeeded(FirewallResponse... responses) {
        for (FirewallResponse response : responses) {
            if (response == null || response.getResult() != FirewallResponse.Result.SUCCESS) {
                return false;
            }
        }
        return true;
    }

    private static void addDenyRule(Context context, String what, FirewallRule rule) {
        apply(context, what, edm -> succeeded(edm.getFirewall().addRules(new FirewallRule[]{rule}))
                && succeeded(edm.getFirewall().enableFirewall(true)));
    }

    private static void removeDenyRule(Context context, String what, FirewallRule rule) {
        apply(context, what, edm -> succeeded(edm.getFirewall().removeRules(new FirewallRule[]{rule})));
    }

    public static void denyPackageTraffic(Context context, String packageName) {
        addDenyRule(context, "denyPackageTraffic " + packageName, denyRule("*", packageName));
    }

    public static void allowPackageTraffic(Context context, String packageName) {
        removeDenyRule(context, "allowPackageTraffic " + packageName, denyRule("*", packageName));
    }

    public static void firewallIP(Context context, String ip) {
        addDenyRule(context, "firewallIP " + ip, denyRule(ip, null));
    }

    public static void unfirewallIP(Context context, String ip) {
        removeDenyRule(context, "unfirewallIP " + ip, denyRule(ip, null));
    }

    public static void blockAllNetworkWithFirewall(Context context) {
        addDenyRule(context, "blockAllNetworkWithFirewall", denyRule("*", null));
    }

    // ---- network, radios, phone ----

    public static void blockVpns(Context context) {
        apply(context, "blockVpns", edm -> edm.getRestrictionPolicy().allowVpn(false));
    }

    public static void allowVpns(Context context) {
        apply(context, "allowVpns", edm -> edm.getRestrictionPolicy().allowVpn(true));
    }

    public static void blockWifiSSID(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            ZLog.w(TAG, "blockWifiSSID: no SSID");
            return;
        }
        apply(context, "blockWifiSSID " + ssid, edm -> edm.getWifiPolicy().addBlockedNetwork(ssid));
    }

    public static void unblockWifiSSID(Context context, String ssid) {
        apply(context, "unblockWifiSSID " + ssid, edm -> edm.getWifiPolicy().removeBlockedNetwork(ssid));
    }

    public static void forceMinimumWifiSecurity(Context context) {
        apply(context, "forceMinimumWifiSecurity",
                edm -> edm.getWifiPolicy().setMinimumRequiredSecurity(WifiPolicy.SECURITY_LEVEL_WPA));
    }

    public static void allowMinimumWifiSecurity(Context context) {
        apply(context, "allowMinimumWifiSecurity",
                edm -> edm.getWifiPolicy().setMinimumRequiredSecurity(WifiPolicy.SECURITY_LEVEL_OPEN));
    }

    public static void blockAllBluetooth(Context context) {
        apply(context, "blockAllBluetooth", edm -> edm.getRestrictionPolicy().allowBluetooth(false));
    }

    public static void blockCellularData(Context context) {
        apply(context, "blockCellularData", edm -> edm.getRestrictionPolicy().setCellularData(false));
    }

    public static void blockPhonecalls(Context context) {
        apply(context, "blockPhonecalls", edm -> edm.getPhoneRestrictionPolicy().setEmergencyCallOnly(true));
    }

    public static void blockSMS(Context context) {
        apply(context, "blockSMS", edm -> edm.getPhoneRestrictionPolicy().allowIncomingSms(false)
                & edm.getPhoneRestrictionPolicy().allowOutgoingSms(false));
    }

    // ---- encryption ----

    private static void requireEncryption(Context context, boolean required) {
        ComponentName admin = new ComponentName(context, ZipsDeviceAdminReceiver.class);
        apply(context, "requireDeviceEncryption " + required, edm -> {
            edm.getDeviceSecurityPolicy().setRequireDeviceEncryption(admin, required);
            return null;
        });
    }

    public static void forceDataEncrypted(Context context) {
        requireEncryption(context, true);
    }

    public static void allowDataUnencrypted(Context context) {
        requireEncryption(context, false);
    }

    // ---- data loss prevention ----

    /**
     * Keeps the interfaces a KNOX_DATA_LOSS_PREVENTION response blocks. An interface no longer in
     * the list is allowed again.
     */
    public static void updateDataLossPreventionActions(Context context,
            ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention command) {
        Set<String> previous = getPrefs(context).getStringSet(DLP_INTERFACES, Collections.<String>emptySet());
        Set<String> current = new HashSet<>();
        for (ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type type
                : command.getBlockedInterfacesList()) {
            current.add(type.name());
        }
        for (String name : previous) {
            if (!current.contains(name)) {
                setInterfaceAllowed(context, name, true);
            }
        }
        getPrefs(context).edit().putStringSet(DLP_INTERFACES, current).apply();
    }

    /** Blocks the interfaces the last data loss prevention command named. */
    public static void applyDataLossPreventionActions(Context context) {
        for (String name : getPrefs(context).getStringSet(DLP_INTERFACES, Collections.<String>emptySet())) {
            setInterfaceAllowed(context, name, false);
        }
    }

    private static void setInterfaceAllowed(Context context, String name, boolean allow) {
        ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type type =
                ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.valueOf(name);
        String what = "data loss prevention " + name + " allowed=" + allow;
        switch (KnoxManager$2.$SwitchMap$com$prinevia$zips$zcloud$ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type[type.ordinal()]) {
            case 1:
                apply(context, what, edm -> edm.getRestrictionPolicy().allowWiFi(allow));
                break;
            case 2:
                apply(context, what, edm -> edm.getRestrictionPolicy().setEnableNFC(allow));
                break;
            case 3:
                apply(context, what, edm -> edm.getRestrictionPolicy().allowBluetooth(allow));
                break;
            case 4:
                apply(context, what, edm -> edm.getRestrictionPolicy().setCellularData(allow));
                break;
            case 5:
                apply(context, what, edm -> edm.getRestrictionPolicy().allowAndroidBeam(allow));
                break;
            default:
                break;
        }
    }
}
