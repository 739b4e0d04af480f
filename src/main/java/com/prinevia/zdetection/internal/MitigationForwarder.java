package com.prinevia.zdetection.internal;

import android.net.Uri;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;

/**
 * Publishes each mitigated threat as com.prinevia.threat.mitigated.
 */
class MitigationForwarder implements ThreatMitigationCallback {
    static final MitigationForwarder INSTANCE = new MitigationForwarder();

    @Override
    public void onThreatMitigated(Uri uri, Threat threat) {
        DynamicDetectionManager.watchThreatNotifyMitigated(uri, threat);
    }
}
