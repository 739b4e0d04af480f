/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (the SDK is not served by any
 * registry). It plays a Samsung device: it reports the Knox API level the app asks for (29, the
 * level of Mobile Threat Defense) and hands out one set of policy objects per application, which
 * keep what they are told. Only the members the app calls are here.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.wifi.WifiPolicy;

import java.util.Map;
import java.util.WeakHashMap;

public class EnterpriseDeviceManager {

    private static final int API_LEVEL = 29;

    private static final Map<Context, EnterpriseDeviceManager> DEVICES = new WeakHashMap<>();

    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final PhoneRestrictionPolicy phoneRestrictionPolicy = new PhoneRestrictionPolicy();
    private final WifiPolicy wifiPolicy = new WifiPolicy();
    private final Firewall firewall = new Firewall();
    private final DeviceSecurityPolicy deviceSecurityPolicy = new DeviceSecurityPolicy();
    private final CertificateProvisioning certificateProvisioning = new CertificateProvisioning();

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        EnterpriseDeviceManager edm = DEVICES.get(app);
        if (edm == null) {
            edm = new EnterpriseDeviceManager();
            DEVICES.put(app, edm);
        }
        return edm;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }

    public Firewall getFirewall() {
        return firewall;
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return deviceSecurityPolicy;
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return certificateProvisioning;
    }
}
