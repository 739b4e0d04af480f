/*
 * Relays each threat report, together with the agent URI it came from, to
 * DetectionWorkerManager.showThreatNotification.
 */
package com.prinevia.zdetection.internal;

import android.net.Uri;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;

class ThreatForwarder implements ThreatCallback {
    private final DetectionWorkerManager manager;

    public ThreatForwarder(DetectionWorkerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onThreat(Uri registeredAgent, Threat threat) {
        manager.showThreatNotification(registeredAgent, threat);
    }
}
