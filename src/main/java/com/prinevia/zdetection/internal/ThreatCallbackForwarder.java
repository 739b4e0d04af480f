package com.prinevia.zdetection.internal;

import android.net.Uri;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;

/**
 * Has ZDD watch each new threat for its mitigation.
 */
class ThreatCallbackForwarder implements ThreatCallback {
    private final DynamicDetectionManager manager;

    public ThreatCallbackForwarder(DynamicDetectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onThreat(Uri uri, Threat threat) {
        manager.watchThreatForMitigation(uri, threat);
    }
}
