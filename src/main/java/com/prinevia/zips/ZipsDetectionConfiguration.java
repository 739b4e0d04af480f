package com.prinevia.zips;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.internal.DefaultDetectionConfiguration;
import com.smartone.zips.R;

import java.util.List;

/**
 * The app's configuration of the engine: its running, threat, permission and sign-in
 * notifications. Ids, certificates and auto-login are the default's, and so is the justification
 * intent: the app has no screen of its own that explains the VPN, so the system's consent screen
 * is asked directly.
 */
public class ZipsDetectionConfiguration extends DefaultDetectionConfiguration {
    static final String CHANNEL_ID = "zips_detection";

    private Notification.Builder newBuilder(Context context) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.ic_running_notification);
    }

    @Override
    public Notification createRunningNotification(Context context) {
        return newBuilder(context)
                .setContentTitle(context.getString(R.string.running_notification_title))
                .setOngoing(true)
                .build();
    }

    @Override
    public Notification createThreatNotification(Context context, Threat threat) {
        return newBuilder(context)
                .setContentTitle(context.getString(R.string.threat_notification_title))
                .setContentText(threat.getThreatType().name())
                .setAutoCancel(true)
                .build();
    }

    @Override
    public Notification createPermissionNotification(Context context, Intent justificationIntent, List<String> permissions) {
        Notification.Builder builder = newBuilder(context)
                .setContentTitle(context.getString(R.string.permission_notification_title))
                .setContentText(context.getString(R.string.permission_notification_text, TextUtils.join(", ", permissions)))
                .setAutoCancel(true);
        if (justificationIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, justificationIntent, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    /**
     * Asks the user to sign in.
     */
    Notification createLoginNotification(Context context) {
        return newBuilder(context)
                .setContentTitle(context.getString(R.string.login_notification_title))
                .setAutoCancel(true)
                .build();
    }
}
