package com.prinevia.zdetection.api.v1;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The host app's configuration of the engine: its notifications, device id, justification screen,
 * pinned certificates and auto-login.
 */
public abstract class ZiapDetectionConfiguration {

    public abstract Notification createPermissionNotification(Context context, Intent justificationIntent, List<String> permissions);

    public abstract Notification createRunningNotification(Context context);

    public abstract Notification createThreatNotification(Context context, Threat threat);

    public abstract String getDeviceId(Context context);

    public abstract Intent getJustificationIntent(Context context);

    public abstract String getSupportedCertificates();

    public abstract boolean shouldAttemptAutoLogin();
}
