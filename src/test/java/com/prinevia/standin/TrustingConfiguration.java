package com.prinevia.standin;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ZiapDetectionConfiguration;

import java.util.List;

/**
 * The app's configuration with one more supported certificate (a stand-in server's).
 */
final class TrustingConfiguration extends ZiapDetectionConfiguration {
    private final ZiapDetectionConfiguration app;
    private final String extraCertificate;

    TrustingConfiguration(ZiapDetectionConfiguration app, String extraCertificate) {
        // Applied again on a later test: keep the app's own configuration underneath.
        this.app = app instanceof TrustingConfiguration ? ((TrustingConfiguration) app).app : app;
        this.extraCertificate = extraCertificate;
    }

    @Override
    public String getSupportedCertificates() {
        String certificates = app.getSupportedCertificates();
        return (certificates == null ? "" : certificates) + extraCertificate;
    }

    @Override
    public Notification createPermissionNotification(Context context, Intent justificationIntent, List<String> permissions) {
        return app.createPermissionNotification(context, justificationIntent, permissions);
    }

    @Override
    public Notification createRunningNotification(Context context) {
        return app.createRunningNotification(context);
    }

    @Override
    public Notification createThreatNotification(Context context, Threat threat) {
        return app.createThreatNotification(context, threat);
    }

    @Override
    public String getDeviceId(Context context) {
        return app.getDeviceId(context);
    }

    @Override
    public Intent getJustificationIntent(Context context) {
        return app.getJustificationIntent(context);
    }

    @Override
    public boolean shouldAttemptAutoLogin() {
        return app.shouldAttemptAutoLogin();
    }
}
