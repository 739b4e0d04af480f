package com.prinevia.zips;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Configuration;

import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.apprisk.AppRiskNotifier;
import com.prinevia.zlog.ZLog;

/**
 * The program's start: the Application the manifest names. Its onCreate hands the context and
 * the app's configuration to the detection engine, initialises it, sets up the app's own parts
 * (device admin, app-risk reminders) and enqueues the periodic detection workers.
 */
public class ZipsApp extends Application implements Configuration.Provider {
    static final int LOGIN_NOTIFICATION_ID = 7338;

    private static ZipsApp instance;

    private final ZipsDetectionConfiguration configuration = new ZipsDetectionConfiguration();
    private LoginPreferences loginPreferences;
    private AppRiskNotifier appRiskNotifier;

    public static ZipsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ZLog.i("ZipsApp", "onCreate");
        loginPreferences = new LoginPreferences(this);

        ZDetection.setAppContext(this);
        ZDetection.setConfiguration(configuration);
        ZDetection.initialize(this);
        ZDetectionInternal.setDeviceAdminCallback(new DeviceAdmin(this));

        appRiskNotifier = new AppRiskNotifier(this);
        appRiskNotifier.refresh();
        ZDetectionInternal.initializeWorkManager(this);
    }

    /**
     * The library's own start-up provider is not merged into this manifest, so WorkManager takes
     * its configuration from the app when it is first used.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public LoginPreferences getLoginPreferences() {
        return loginPreferences;
    }

    /**
     * Marks a login as requested; with show, asks the user to sign in with a notification.
     */
    public void requestLogin(boolean show) {
        loginPreferences.setLoginRequested(true);
        if (show) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(LOGIN_NOTIFICATION_ID, configuration.createLoginNotification(this));
        }
    }

    public void cancelNotification(int id) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public Intent getJustificationIntent() {
        return configuration.getJustificationIntent(this);
    }

    public AppRiskNotifier getAppRiskNotifier() {
        return appRiskNotifier;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    /**
     * The device's identity as the engine reports it: the id set for it, else the
     * configuration's.
     */
    public static class DeviceInfo {
        public String getDeviceId(Context context) {
            return ZDetectionInternal.getDeviceId(context);
        }
    }

    /**
     * Whether the user has been asked to sign in, kept across restarts.
     */
    public static class LoginPreferences {
        private final SharedPreferences prefs;

        LoginPreferences(Context context) {
            prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        }

        public boolean isLoginRequested() {
            return prefs.getBoolean("login_requested", false);
        }

        void setLoginRequested(boolean requested) {
            prefs.edit().putBoolean("login_requested", requested).apply();
        }
    }

    /**
     * Device administration through ZipsDeviceAdmin and its receiver.
     */
    private static class DeviceAdmin implements ZDetectionInternal.DeviceAdminCallback {
        private final Context context;

        DeviceAdmin(Context context) {
            this.context = context;
        }

        @Override
        public boolean isDeviceAdminEnabled() {
            return ZipsDeviceAdmin.isDeviceAdminActive(context);
        }

        @Override
        public void lockDeviceScreen(String message, String pinCode) {
            try {
                ZipsDeviceAdmin.lockDeviceWithPassword(context, pinCode);
            } catch (Exception e) {
                ZLog.i("ZipsApp", "lockDeviceScreen", e);
            }
        }

        @Override
        public void enableDeviceAdmin() {
            context.startActivity(new Intent(context, ZipsDeviceAdmin.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
