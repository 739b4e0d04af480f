/*
 * Stand-in for the Samsung Knox SDK's FirewallRule (not served by any registry): a rule type, an
 * address type, an IP address, a port and an optional application.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

public class FirewallRule {

    public enum RuleType { ALLOW, DENY }

    private final RuleType ruleType;
    private final Firewall.AddressType addressType;
    private String ipAddress = "*";
    private String portNumber = "*";
    private AppIdentity application;

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        this.ruleType = ruleType;
        this.addressType = addressType;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public void setApplication(AppIdentity application) {
        this.application = application;
    }

    String describe() {
        return ruleType + " " + addressType + " " + ipAddress + ":" + portNumber + " "
                + (application == null ? "*" : application.getPackageName());
    }
}
