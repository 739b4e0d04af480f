package com.prinevia.zdetection.api.v1;

import android.net.Uri;

/**
 * Told of each detected threat.
 */
public interface ThreatCallback {

    /**
     * @param registeredAgent the threat's URI in the detection provider
     * @param threat          the threat
     */
    void onThreat(Uri registeredAgent, Threat threat);
}
