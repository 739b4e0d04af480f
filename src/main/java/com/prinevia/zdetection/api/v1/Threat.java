package com.prinevia.zdetection.api.v1;

/**
 * A detected threat, as the public API shows it.
 */
public interface Threat {

    String getThreatUUID();

    ThreatType getThreatType();

    /**
     * Whether the user is to be alerted of this threat.
     */
    boolean isAlertVisible();
}
