package com.prinevia.zdetection.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.WorkManager;

import com.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.guardsquare.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.prinevia.apprisk.AppRisksImpl;
import com.prinevia.config.ConfigController;
import com.prinevia.config.EntitlementFeature;
import com.prinevia.zdetection.SignatureWhitelist;
import com.prinevia.zdetection.ThreatResponseManager;
import com.prinevia.zdetection.afw.EnterpriseProfileManager;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.PermissionRequiredCallback;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.api.v1.ZiapDetectionConfiguration;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.service.DetectionService;
import com.prinevia.zdetection.utils.DebugLogger;
import com.prinevia.zdetection.utils.DeviceIdHelper;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.Zips;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's static facade: ZDetection and the engine's parts call it. It keeps the context,
 * the configuration and the callbacks, and hands the engine's work to ZDetectionImpl and the
 * worker manager.
 */
public class ZDetectionInternal {

    /**
     * One threat subscription: a callback for one type, one severity, or (both null) every threat.
     */
    private static final class ThreatRegistration {
        final ThreatCallback callback;
        final ThreatType type;
        final ThreatSeverity severity;

        ThreatRegistration(ThreatCallback callback, ThreatType type, ThreatSeverity severity) {
            this.callback = callback;
            this.type = type;
            this.severity = severity;
        }
    }

    /** Shown to a callback registered with notifyNow as the state before the engine began. */
    private static final DetectionState INITIAL_STATE =
            new DetectionState(ZCloudState.NOT_RUNNING, ZEngineState.NOT_DETECTING, ZErrorState.NO_ERROR);

    /** Id of the notification that asks for permissions. */
    private static final int PERMISSION_NOTIFICATION_ID = 7339;

    /** Whether the phishing VPN shows an alert only once per URL. */
    public static boolean letFilterKnownUrls = true;

    private static Context appContext;
    private static ZiapDetectionConfiguration configuration;
    private static DebugLogger debugLogger;
    private static ThreatResponseManager threatResponseManager;
    private static AppRisksImpl appRiskManager;
    private static WorkManager workManager;
    private static boolean initialized;
    private static boolean explicitlyShutdown;
    private static boolean appInForeground;
    /** A login is queued and hasn't started yet. */
    private static final AtomicBoolean loginQueued = new AtomicBoolean();
    private static boolean backgroundMode;

    private static final List<DetectionStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private static final List<ThreatRegistration> threatRegistrations = new CopyOnWriteArrayList<>();
    private static final List<ThreatMitigationCallback> mitigationCallbacks = new CopyOnWriteArrayList<>();
    private static final List<ZVpnCallback> vpnCallbacks = new CopyOnWriteArrayList<>();
    private static final List<NetworkCallback> networkCallbacks = new CopyOnWriteArrayList<>();
    private static final List<PermissionRequiredCallback> permissionCallbacks = new CopyOnWriteArrayList<>();

    private ZDetectionInternal() {
    }

    private static void log(String msg) {
        ZLog.i("ZDetectionInternal: " + msg);
    }

    private static ZDetectionImpl impl() {
        return ZDetectionImpl.getInstance();
    }

    // ---- context, configuration, start

    /**
     * Keeps the application context. A different application (a new start of the app) starts the
     * engine and the parts bound to the old one afresh.
     */
    public static synchronized void setAppContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            app = app != null ? app : context;
            if (appContext != null && appContext != app) {
                initialized = false;
                debugLogger = null;
                appRiskManager = null;
                threatRegistrations.clear();
                mitigationCallbacks.clear();
                ZDetectionImpl.dropInstance();
            }
            appContext = app;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setConfiguration(ZiapDetectionConfiguration config) {
        if (config != null) {
            configuration = config;
        }
    }

    /**
     * The configuration the app gave, or the default one.
     */
    public static synchronized ZiapDetectionConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = new DefaultDetectionConfiguration();
        }
        return configuration;
    }

    /**
     * Sets the engine up once: device id, receivers, and the automatic login when the
     * configuration asks for it.
     */
    public static synchronized void init(Context context, ZiapDetectionConfiguration config) {
        setAppContext(context);
        setConfiguration(config);
        if (initialized) {
            return;
        }
        initialized = true;
        log("init()");
        Zcloud.setUniqueDeviceId(getDeviceId(appContext));
        impl().registerReceivers(appContext);
        if (getShareActivationData()) {
            // Exchanges the activation with the other profile from its own listening thread.
            new EnterpriseProfileManager(appContext, null);
        }
        logEvent(ZLogLevel.DEBUG, "ZDetection initialized");
        if (getConfiguration().shouldAttemptAutoLogin()) {
            queueAutoLoginPath(appContext);
        }
    }

    public static boolean hasZDetectionStarted() {
        return initialized;
    }

    public static void initializeDetections(Context context) {
        setAppContext(context);
        impl().initializeDetections(appContext);
    }

    public static void setBackgroundMode(Context context, boolean isNotUserFacing) {
        setAppContext(context);
        backgroundMode = isNotUserFacing;
    }

    // ---- logs

    public static synchronized DebugLogger getDebugLogger() {
        if (debugLogger == null) {
            debugLogger = new DebugLogger(appContext);
        }
        return debugLogger;
    }

    public static void setLogLevel(Context context, ZLogLevel level) {
        setAppContext(context);
        getDebugLogger().setLogLevel(level);
    }

    public static List<ZLogEntry> getLogs(Context context) {
        setAppContext(context);
        return getDebugLogger().getLogs();
    }

    public static void logEvent(ZLogLevel level, String message) {
        ZLog.i("ZDetection event: " + message);
        getDebugLogger().logEvent(level, message);
    }

    // ---- detection state

    public static DetectionState getDetectionState() {
        return impl().getDetectionState();
    }

    public static boolean isLoggedIn() {
        return getDetectionState().cloudState == ZCloudState.RUNNING;
    }

    public static boolean isStarted() {
        return getDetectionState().engineState != ZEngineState.NOT_DETECTING;
    }

    public static boolean isExplicitlyShutdown() {
        return explicitlyShutdown;
    }

    /**
     * With notifyNow the callback is told the current state at once, as a change from the state
     * before the engine began.
     */
    public static void addDetectionStateCallback(DetectionStateCallback callback, boolean notifyNow) {
        if (callback == null) {
            return;
        }
        if (!stateCallbacks.contains(callback)) {
            stateCallbacks.add(callback);
        }
        if (notifyNow) {
            callback.onStateChanged(INITIAL_STATE, getDetectionState());
        }
    }

    public static void removeDetectionStateCallback(DetectionStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    static void onDetectionStateChanged(DetectionState oldState, DetectionState newState) {
        log("onDetectionStateChanged: " + oldState + " -> " + newState);
        for (DetectionStateCallback callback : stateCallbacks) {
            try {
                callback.onStateChanged(oldState, newState);
            } catch (RuntimeException e) {
                log("\tcallback failed: " + e);
            }
        }
    }

    // ---- detection

    public static void startNativeDetection(Context context) {
        setAppContext(context);
        explicitlyShutdown = false;
        impl().startNativeDetection();
    }

    public static void startDetection(Context context, ThreatType type, ThreatCallback callback) {
        subscribe(context, new ThreatRegistration(callback, type, null));
    }

    public static void startDetection(Context context, ThreatSeverity severity, ThreatCallback callback) {
        subscribe(context, new ThreatRegistration(callback, null, severity));
    }

    public static void startDetection(Context context, ThreatCallback callback) {
        subscribe(context, new ThreatRegistration(callback, null, null));
    }

    /**
     * Registers the callback and makes sure the engine detects and, with credentials, logs in.
     */
    private static void subscribe(Context context, ThreatRegistration registration) {
        setAppContext(context);
        if (registration.callback != null && !isSubscribed(registration)) {
            threatRegistrations.add(registration);
        }
        DetectionState state = getDetectionState();
        if (state.cloudState == ZCloudState.NOT_RUNNING
                && (hasAuthToken(appContext) || hasConfigToAutoLogin(appContext))) {
            queueAutoLoginPath(appContext);
        }
        if (state.engineState == ZEngineState.NOT_DETECTING) {
            startNativeDetection(appContext);
        }
    }

    private static boolean isSubscribed(ThreatRegistration registration) {
        for (ThreatRegistration existing : threatRegistrations) {
            if (existing.callback == registration.callback && existing.type == registration.type
                    && existing.severity == registration.severity) {
                return true;
            }
        }
        return false;
    }

    public static void addThreatCallback(ThreatCallback callback) {
        if (callback != null) {
            threatRegistrations.add(new ThreatRegistration(callback, null, null));
        }
    }

    public static void removeThreatCallback(ThreatCallback callback) {
        stopDetection(callback);
    }

    /**
     * Ends every subscription of the callback.
     */
    public static void stopDetection(ThreatCallback callback) {
        for (ThreatRegistration registration : threatRegistrations) {
            if (registration.callback == callback) {
                threatRegistrations.remove(registration);
            }
        }
    }

    public static void stopDetection() {
        impl().stopNativeDetection();
    }

    public static void stopAllDetection() {
        stopAllDetection(false);
    }

    /**
     * Drops every threat subscription and stops the engine; a shutdown also stops the workers
     * and the detection service until detection is started again.
     */
    public static void stopAllDetection(boolean shutdown) {
        log("stopAllDetection(" + shutdown + ")");
        threatRegistrations.clear();
        impl().stopNativeDetection();
        if (shutdown) {
            explicitlyShutdown = true;
            if (appContext != null) {
                DetectionWorkerManager.getInstance().stop(appContext);
                DetectionService.stop(appContext);
            }
        }
    }

    /**
     * Hands a new threat to each callback subscribed to its type, its severity or all threats,
     * once per callback.
     */
    public static void notifyNewThreat(Uri uri, Threat threat) {
        ThreatType type = threat.getThreatType();
        ThreatSeverity severity = null;
        Set<ThreatCallback> notified = new HashSet<>();
        for (ThreatRegistration registration : threatRegistrations) {
            boolean matches;
            if (registration.type != null) {
                matches = registration.type == type;
            } else if (registration.severity != null) {
                if (severity == null) {
                    severity = getThreatSeverity(type);
                }
                matches = registration.severity == severity;
            } else {
                matches = true;
            }
            if (matches && notified.add(registration.callback)) {
                registration.callback.onThreat(uri, threat);
            }
        }
    }

    public static void addThreatMitigationCallback(ThreatMitigationCallback callback) {
        if (callback != null && !mitigationCallbacks.contains(callback)) {
            mitigationCallbacks.add(callback);
        }
    }

    public static void removeThreatMitigationCallback(ThreatMitigationCallback callback) {
        mitigationCallbacks.remove(callback);
    }

    /**
     * Hands a mitigated threat to every mitigation callback.
     */
    public static void notifyThreatMitigated(Uri uri, Threat threat) {
        for (ThreatMitigationCallback callback : mitigationCallbacks) {
            callback.onThreatMitigated(uri, threat);
        }
    }

    public static ThreatSeverity getThreatSeverity(ThreatType type) {
        return getThreatResponseManager().getThreatSeverity(type.getValue());
    }

    public static synchronized void initThreatResponseManager(Context context) {
        setAppContext(context);
        if (threatResponseManager == null) {
            threatResponseManager = new ThreatResponseManager(appContext);
        }
    }

    public static ThreatResponseManager getThreatResponseManager() {
        if (threatResponseManager == null) {
            initThreatResponseManager(appContext);
        }
        return threatResponseManager;
    }

    /**
     * Asks the cloud for the commands waiting for this device.
     */
    public static void readCommands(String reason) {
        log("readCommands(" + reason + ")");
        impl().scheduleCommandPoll(0);
    }

    public static boolean isEmulator(Context context) {
        int nonce = new SecureRandom().nextInt();
        return EmulatorDetector.isRunningInEmulator(context, nonce) != nonce;
    }

    // ---- login

    public static boolean hasAuthToken(Context context) {
        return !TextUtils.isEmpty(impl().getAuthToken(context));
    }

    /**
     * True when the licence configuration holds a credential detectLoginPath can use.
     */
    public static boolean hasConfigToAutoLogin(Context context) {
        if (!ConfigController.hasLicense()) {
            ConfigController.initConfig(context);
        }
        return ConfigController.hasLogin()
                || ConfigController.getLicenseJWT() != null
                || !TextUtils.isEmpty(ConfigController.getTenantId(context));
    }

    /**
     * Starts detectLoginPath on the engine's thread, unless a login is already queued.
     */
    public static void queueAutoLoginPath(Context context) {
        setAppContext(context);
        if (!loginQueued.compareAndSet(false, true)) {
            return;
        }
        impl().scheduleTask(new Runnable() {
            @Override
            public void run() {
                loginQueued.set(false);
                impl().detectLoginPath();
            }
        }, 0);
    }

    public static void loginWithActivationToken(Context context, String token, String acceptorUrl) {
        setAppContext(context);
        if (!TextUtils.isEmpty(acceptorUrl)) {
            impl().setAcceptor(appContext, acceptorUrl);
        }
        impl().loginWithActivationLink(token, getMdmId(appContext));
    }

    public static void logout(Context context) {
        setAppContext(context);
        impl().logout();
        impl().saveAuthToken(appContext, "");
        impl().updateDetectionState(ZCloudState.NOT_RUNNING, null, ZErrorState.LOGGED_OUT, null);
    }

    /**
     * Forgets the session and the acceptor, so the next login starts afresh.
     */
    public static void reset() {
        log("reset()");
        impl().logout();
        impl().saveAuthToken(appContext, "");
        impl().setAcceptor(appContext, "");
        impl().updateStates(ZCloudState.NOT_RUNNING, null, ZErrorState.NO_ERROR);
    }

    public static String getAcceptor(Context context) {
        return impl().getAcceptor(context);
    }

    // ---- ids and restrictions

    /**
     * Ids longer than 128 characters are refused. Returns true when either id changed.
     */
    public static boolean setTrackingIds(String trackingId1, String trackingId2) throws IllegalArgumentException {
        if ((trackingId1 != null && trackingId1.length() > 128) || (trackingId2 != null && trackingId2.length() > 128)) {
            throw new IllegalArgumentException("A tracking id is longer than 128 characters.");
        }
        boolean changed = !TextUtils.equals(trackingId1, getCurrentTrackingId1())
                || !TextUtils.equals(trackingId2, getCurrentTrackingId2());
        if (changed) {
            setTrackingId1(trackingId1);
            setTrackingId2(trackingId2);
        }
        return changed;
    }

    public static String getCurrentTrackingId1() {
        return getIds().getString("tracking_id_1", null);
    }

    public static String getCurrentTrackingId2() {
        return getIds().getString("tracking_id_2", null);
    }

    public static void setTrackingId1(String trackingId) {
        getIds().edit().putString("tracking_id_1", trackingId).apply();
        Zcloud.setTrackingIds(trackingId, getCurrentTrackingId2());
    }

    public static void setTrackingId2(String trackingId) {
        getIds().edit().putString("tracking_id_2", trackingId).apply();
        Zcloud.setTrackingIds(getCurrentTrackingId1(), trackingId);
    }

    private static android.content.SharedPreferences getIds() {
        return appContext.getSharedPreferences("zcloud", Context.MODE_PRIVATE);
    }

    public static void setDeviceId(String deviceId) {
        DeviceIdHelper.getInstance().saveDeviceId(appContext, deviceId);
    }

    /**
     * The id set by the app, or the configuration's.
     */
    public static String getDeviceId(Context context) {
        String deviceId = DeviceIdHelper.getInstance().getDeviceId(context);
        return !TextUtils.isEmpty(deviceId) ? deviceId : getConfiguration().getDeviceId(context);
    }

    public static void setMdmId(String mdmId) {
        if (mdmId != null) {
            DeviceIdHelper.getInstance().saveMdmId(appContext, mdmId);
        }
    }

    public static String getMdmId(Context context) {
        return DeviceIdHelper.getInstance().getMdmId(context);
    }

    public static String getTenantId(Context context) {
        String tenantId = ConfigController.getTenantId(context);
        return !TextUtils.isEmpty(tenantId) ? tenantId : getRestriction("tenantid");
    }

    /**
     * A value of the app's managed configuration, or null.
     */
    public static String getRestriction(String key) {
        if (appContext == null) {
            return null;
        }
        RestrictionsManager manager = (RestrictionsManager) appContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager != null ? manager.getApplicationRestrictions() : null;
        return restrictions != null ? restrictions.getString(key) : null;
    }

    public static boolean isWorkProfile() {
        DevicePolicyManager dpm = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isProfileOwnerApp(appContext.getPackageName());
    }

    // ---- app state

    public static void setAppInForeground(boolean inForeground) {
        appInForeground = inForeground;
    }

    public static void setAppVisible(boolean visible) {
        appInForeground = visible;
    }

    public static boolean isApplicationInForeground() {
        return appInForeground && !backgroundMode;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // ---- permissions

    public static void addPermissionRequiredCallback(PermissionRequiredCallback callback) {
        if (callback != null && !permissionCallbacks.contains(callback)) {
            permissionCallbacks.add(callback);
        }
    }

    /**
     * Tells the app's callbacks which permissions the engine lacks; without a callback the user
     * is told through the configuration's permission notification.
     */
    public static void notifyPermissionsRequired(String... permissions) {
        log("notifyPermissionsRequired: " + Arrays.toString(permissions));
        if (!permissionCallbacks.isEmpty()) {
            for (PermissionRequiredCallback callback : permissionCallbacks) {
                callback.onPermissionsRequired(permissions);
            }
            return;
        }
        Notification notification = getConfiguration().createPermissionNotification(appContext,
                getConfiguration().getJustificationIntent(appContext), Arrays.asList(permissions));
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null && manager != null) {
            manager.notify(PERMISSION_NOTIFICATION_ID, notification);
        }
    }

    // ---- workers

    /**
     * The work manager once the periodic workers were started, else null.
     */
    public static WorkManager getWorkManager() {
        return workManager;
    }

    public static void initializeWorkManager(Context context) {
        setAppContext(context);
        workManager = WorkManager.getInstance(appContext);
        DetectionWorkerManager.getInstance().start(appContext);
    }

    public static void startPeriodicWorker(Context context) {
        initializeWorkManager(context);
    }

    // ---- app risk

    public static synchronized AppRisksImpl getAppRiskManager(Context context) {
        setAppContext(context);
        if (appRiskManager == null) {
            appRiskManager = new AppRisksImpl(appContext);
            appRiskManager.setExecutorService(Executors.newSingleThreadExecutor());
        }
        return appRiskManager;
    }

    // ---- VPN and network

    public static void addZVpnCallback(ZVpnCallback callback) {
        if (callback != null) {
            vpnCallbacks.add(callback);
        }
    }

    public static void onVpnStarted() {
        for (ZVpnCallback callback : vpnCallbacks) {
            callback.onVpnStarted();
        }
    }

    public static void onVpnStopped() {
        for (ZVpnCallback callback : vpnCallbacks) {
            callback.onVpnStopped();
        }
    }

    public static void onExternalVpnStarted() {
        for (ZVpnCallback callback : vpnCallbacks) {
            callback.onExternalVpnStarted();
        }
    }

    public static void onExternalVpnStopped() {
        for (ZVpnCallback callback : vpnCallbacks) {
            callback.onExternalVpnStopped();
        }
    }

    public static void addNetworkCallback(NetworkCallback callback) {
        if (callback != null) {
            networkCallbacks.add(callback);
        }
    }

    public static void removeNetworkCallback(NetworkCallback callback) {
        networkCallbacks.remove(callback);
    }

    public static void notifyNetworkConnect(String bssid, boolean isNew) {
        for (NetworkCallback callback : networkCallbacks) {
            callback.onConnect(bssid, isNew);
        }
    }

    public static void notifyNetworkDisconnect(String bssid) {
        for (NetworkCallback callback : networkCallbacks) {
            callback.onDisconnect(bssid);
        }
    }

    // ---- device admin, TRM and subscription: what the commands report to the app

    /**
     * What the app offers for device administration; the lock-screen, device-admin and Knox
     * commands go through it.
     */
    public interface DeviceAdminCallback {
        boolean isDeviceAdminEnabled();

        void lockDeviceScreen(String message, String pinCode);

        void enableDeviceAdmin();
    }

    /**
     * Told when a new threat-response matrix was applied, and whether it came bundled.
     */
    public interface TrmCallback {
        void onUpdate(boolean bundled);
    }

    private static DeviceAdminCallback deviceAdminCallback;
    private static TrmCallback trmCallback;

    public static void setDeviceAdminCallback(DeviceAdminCallback callback) {
        deviceAdminCallback = callback;
    }

    public static DeviceAdminCallback getDeviceAdminCallback() {
        return deviceAdminCallback;
    }

    public static TrmCallback getTrmCallback() {
        return trmCallback;
    }

    public static void notifySubscriptionChange(SubscriptionState state) {
        logEvent(ZLogLevel.DEBUG, "Subscription state: " + state);
    }

    public static void notifyPhishingAlert(String url) {
        logEvent(ZLogLevel.WARNING, "Phishing site blocked: " + url);
    }

    // ---- apps: white and black lists, entitlements, malware scans

    /**
     * This app and the apps signed like it are trusted; with includeSystemApps, system apps too.
     */
    public static boolean isAppWhiteListed(String packageName, boolean includeSystemApps) {
        return SignatureWhitelist.instance.isPackageAllowed(packageName)
                || (includeSystemApps && ApkUtil.isSystemApp(appContext, packageName));
    }

    /**
     * The app black list is part of the engine's downloaded list (zdb-blackwhitelist.bin), which
     * only the native engine reads; no black list reaches the Java side, so no app is on it here.
     */
    public static boolean isAppBlackListed(String packageName) {
        return false;
    }

    /**
     * Whether the licence grants the feature; the licence lists features by id, in the order
     * EntitlementFeature declares them.
     */
    public static boolean isEntitlementEnabled(EntitlementFeature feature) {
        return ConfigController.isFeatureEnabled(BigInteger.valueOf(feature.ordinal()));
    }

    public static MalwareScanController startMalwareScan(Context context, MalwareScanCallback callback, List<File> files) {
        return startMalwareFileScan(context, callback, files, ScanType.LOCAL, true);
    }

    public static MalwareScanController startMalwareFileScan(Context context, MalwareScanCallback callback, List<File> files,
                                                             ScanType scanType, boolean generateThreat) {
        setAppContext(context);
        new MalwareScanTask(appContext, callback, files, scanType, generateThreat).start();
        return ScanStopController.INSTANCE;
    }

    public static void stopMalwareScan() {
        MalwareScanTask.stopAll();
    }

    /**
     * The installed apps that stored, unmitigated app threats name.
     */
    public static String[] runQuickMalwareScan(Context context) {
        setAppContext(context);
        Set<String> packages = new HashSet<>();
        for (com.prinevia.zdetection.db.model.Threat threat : ThreatUtil.getAllAppThreats()) {
            if (!threat.isMitigated() && ApkUtil.isPackageInstalled(threat.getPackageName())) {
                packages.add(threat.getPackageName());
            }
        }
        return packages.toArray(new String[0]);
    }

    // ---- device checks

    /**
     * Hands the engine the device's root state for its integrity check.
     */
    public static void checkDeviceIntegrity(Context context, boolean isRooted) {
        setAppContext(context);
        log("checkDeviceIntegrity: rooted=" + isRooted);
        Zips.checkDeviceIntegrity(isRooted);
    }

    /**
     * Reports the app as tampered with when it runs in a virtual environment.
     */
    public static void checkVirtualization(Context context) {
        int nonce = new SecureRandom().nextInt();
        if (VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, nonce) != nonce) {
            Zips.reportAppTampering("", "virtual environment");
        }
    }

    /**
     * Whether the managed configuration lets this profile share its activation with the other
     * profile (key "shareactivationdata").
     */
    public static boolean getShareActivationData() {
        return Boolean.parseBoolean(getRestriction("shareactivationdata"));
    }
}
