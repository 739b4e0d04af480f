/*
 * Holds a Threat and a Uri and passes both to Threat.processUri when run, so that work can be
 * handed to any Runnable executor.
 */
package com.prinevia.zdetection.db.model;

import android.net.Uri;

class ThreatUriRunnable
implements Runnable {
    private final Threat threat;
    private final Uri uri;

    public ThreatUriRunnable(Threat threat, Uri uri) {
        this.threat = threat;
        this.uri = uri;
    }

    @Override
    public void run() {
        Threat.processUri(this.threat, this.uri);
    }
}
