/*
 * Stand-in for the Samsung Knox SDK's Firewall (not served by any registry). It keeps the rules
 * it is given and whether the firewall is on, and answers from them.
 */
package com.samsung.android.knox.net.firewall;

import java.util.ArrayList;
import java.util.List;

public class Firewall {

    public static final int FIREWALL_DENY_RULE = 2;

    public enum AddressType { IPV4, IPV6, IPV4_IPV6 }

    private final List<FirewallRule> rules = new ArrayList<>();
    private volatile boolean enabled = false;

    public synchronized FirewallResponse[] addRules(FirewallRule[] newRules) {
        FirewallResponse[] responses = new FirewallResponse[newRules.length];
        for (int i = 0; i < newRules.length; i++) {
            // a rule given twice is kept once
            if (indexOf(newRules[i]) < 0) {
                rules.add(newRules[i]);
            }
            responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS);
        }
        return responses;
    }

    public synchronized FirewallResponse[] removeRules(FirewallRule[] oldRules) {
        FirewallResponse[] responses = new FirewallResponse[oldRules.length];
        for (int i = 0; i < oldRules.length; i++) {
            int index = indexOf(oldRules[i]);
            if (index >= 0) {
                rules.remove(index);
            }
            responses[i] = new FirewallResponse(index >= 0 ? FirewallResponse.Result.SUCCESS : FirewallResponse.Result.FAILED);
        }
        return responses;
    }

    /** Only deny rules are kept apart; status is not used. */
    public synchronized FirewallRule[] getRules(int types, String status) {
        List<FirewallRule> found = new ArrayList<>();
        for (FirewallRule rule : rules) {
            if (types != FIREWALL_DENY_RULE || rule.getRuleType() == FirewallRule.RuleType.DENY) {
                found.add(rule);
            }
        }
        return found.toArray(new FirewallRule[0]);
    }

    public FirewallResponse enableFirewall(boolean enable) {
        enabled = enable;
        return new FirewallResponse(FirewallResponse.Result.SUCCESS);
    }

    public boolean isFirewallEnabled() {
        return enabled;
    }

    private int indexOf(FirewallRule rule) {
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).describe().equals(rule.describe())) {
                return i;
            }
        }
        return -1;
    }
}
