/*
 * Stand-in for the Samsung Knox SDK's FirewallRule (not served by any registry): a rule type, an
 * address type, an IP address, a port and an optional application, handed to the firewall
 * stand-in, which refuses it.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

public class FirewallRule {

    public enum RuleType { ALLOW, DENY }

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
    }

    public void setIpAddress(String ipAddress) {
    }

    public void setPortNumber(String portNumber) {
    }

    public void setApplication(AppIdentity application) {
    }
}
