package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * A detected threat, as the public API shows it.
 */
public interface Threat {

    String getThreatUUID();

    ThreatType getThreatType();

    ThreatSeverity getThreatSeverity();

    /**
     * When the threat was detected, in milliseconds since the epoch.
     */
    long getAttackTime();

    /**
     * The threat's name in the device language.
     */
    String getHumanThreatName();

    /**
     * Whether the user is to be alerted of this threat.
     */
    boolean isAlertVisible();
}
