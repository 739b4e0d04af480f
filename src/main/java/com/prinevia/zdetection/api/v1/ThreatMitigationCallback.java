package com.prinevia.zdetection.api.v1;

import android.net.Uri;

/**
 * Told of each threat that is mitigated.
 */
public interface ThreatMitigationCallback {

    void onThreatMitigated(Uri registeredAgent, Threat threat);
}
