/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (the SDK is not served by any
 * registry). It plays a Samsung device: it reports the Knox API level the app asks for (29, the
 * level of Mobile Threat Defense) and hands out the policy objects, which refuse every call with
 * SecurityException, as Knox does while no licence is active (the licence stand-in never
 * activates one). Only the members the app calls are here.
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

public class EnterpriseDeviceManager {

    private static final int API_LEVEL = 29;

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return new PhoneRestrictionPolicy();
    }

    public WifiPolicy getWifiPolicy() {
        return new WifiPolicy();
    }

    public Firewall getFirewall() {
        return new Firewall();
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return new DeviceSecurityPolicy();
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return new CertificateProvisioning();
    }
}
