/*
 * Runnable that captures a threat type, a threat id and a context at construction and, each time
 * it runs, passes the same three values to ThreatUtil.trimMitigatedThreatsOfType.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

/**
 * Runnable that trims mitigated threats of a given type.
 */
class AppIdentity implements Runnable {

    private final ThreatType threatType;
    private final int threatId;
    private final Context context;

    public AppIdentity(final ThreatType threatType, final int threatId, final Context context) {
        this.threatType = threatType;
        this.threatId = threatId;
        this.context = context;
    }

    @Override
    public void run() {
        ThreatUtil.trimMitigatedThreatsOfType(threatType, threatId, context);
    }
}
