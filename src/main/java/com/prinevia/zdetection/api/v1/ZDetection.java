package com.prinevia.zdetection.api.v1;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.prinevia.config.ConfigController;
import com.prinevia.dangerzone.DangerZoneManager;
import com.prinevia.zdd.RuleResult;
import com.prinevia.zdd.RuleRunner;
import com.prinevia.zdetection.api.v1.apprisk.AppRisks;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneController;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.DetectionInfoProvider;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zips.Zips;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static entry point to the engine. Nearly every call is handed to ZDetectionInternal. The private
 * singleton exists only to hold the lazily created danger zone manager.
 */
public class ZDetection {

    private DangerZoneManager dangerZoneManager;
    private static ZDetection instance;

    private static ZDetection getInstance() {
        if (instance == null) {
            instance = new ZDetection();
        }

        return instance;
    }

    private ZDetection() {
        // Only created through getInstance().
    }

    /**
     * Sets the log level.
     *
     * @param logLevel log level
     */
    public static void setLogLevel(Context context, ZLogLevel logLevel) {
        ZDetectionInternal.setLogLevel(context, logLevel);
    }

    /**
     * retrieves the list of detection event logs.
     *
     * @return the list of {@link ZLogEntry}
     */
    public static List<ZLogEntry> getLogs(Context context) {
        return ZDetectionInternal.getLogs(context);
    }

    /**
     * Sets custom tracking identifiers.
     *
     * @param customId1 sets a custom tracking id 1
     * @param customId2 sets a custom tracking id 2
     *
     * @return the result reported by the engine for the given tracking ids.
     *
     * @exception IllegalArgumentException is thrown when the tracking ids are rejected.
     */
    public static boolean setSafeTrackingIds(String customId1, String customId2) throws IllegalArgumentException {
        return ZDetectionInternal.setTrackingIds(customId1, customId2);
    }

    /**
     * Sets custom tracking identifiers, each cut to at most 128 characters.
     *
     * @param customId1 sets a custom tracking id 1
     * @param customId2 sets a custom tracking id 2
     */
    @Deprecated
    public static void setTrackingIds(String customId1, String customId2) {
        // Both ids must be non-null, since length() is called on them. An id longer than 128
        // characters keeps its first 128; for example, a 200 character id is cut to 128.
        if (customId1.length() > 128) {
            customId1 = customId1.substring(0, Math.min(customId1.length(), 128));
        }

        if (customId2.length() > 128) {
            customId2 = customId2.substring(0, Math.min(customId2.length(), 128));
        }

        ZDetectionInternal.setTrackingIds(customId1, customId2);
    }

    @Deprecated
    public static void setCustomTags(String customId1, String customId2) {
        // Passes the ids through without the 128 character cut done by setTrackingIds.
        ZDetectionInternal.setTrackingIds(customId1, customId2);
    }

    /**
     * Sets the license key.
     *
     * @param licenseKey the license key
     * @param logoutPrevious passed on to the configuration controller
     */
    @Deprecated
    public static boolean setLicenseKey(byte[] licenseKey, boolean logoutPrevious) throws Exception {
        return ConfigController.setLicenseKey(licenseKey, logoutPrevious);
    }

    /**
     * Sets the application context and the license key.
     *
     * @param appContext The result of getApplicationContext()
     * @param licenseKey the license key
     */
    public static boolean setLicenseKey(Context appContext, byte[] licenseKey) throws Exception {
        // The application context is set before the key is handed to the configuration controller.
        setAppContext(appContext);
        return ConfigController.setLicenseKey(appContext, licenseKey);
    }

    /**
     * Explicitly changes the license key. It sets a new context and the new license key. If the engine is
     * logged in or started, it waits for the login flow to end, resets the engine when the acceptor has changed
     * and queues an automatic login. A logged in engine is logged out first.
     *
     * @param appContext The result of getApplicationContext()
     * @param licenseKey the license key
     * @return false if the license key could not be set
     */
    public static boolean changeLicenseKey(Context appContext, byte[] licenseKey) throws Exception {
        setAppContext(appContext);

        // A false result returns at once, so no callback is registered and no logout happens.
        boolean result = setLicenseKey(appContext, licenseKey);

        if (!result) {
            return false;
        }

        // An engine that is neither logged in nor started needs no waiting. Storing the new key is
        // enough, and true is returned.
        if (ZDetectionInternal.isLoggedIn() || ZDetectionInternal.isStarted()) {
            // Get the current acceptor id, so we can verify that it has changed after the new login
            final String currentAcceptor = ZipsStatistics.getStat("STAT_CURRENT_ACCEPTOR");

            // wait for the login flow to end and reset engine
            final Context context = appContext;
            DetectionStateCallback callback = new DetectionStateCallback() {
                @Override
                public void onStateChanged(DetectionState oldState, DetectionState newState) {
                    // Only a logged out state or one of the listed license and login failures ends
                    // the flow. Any other state returns here and leaves the callback registered
                    // for the next change.
                    if (newState.errorState != ZErrorState.LOGGED_OUT &&
                            newState.errorState != ZErrorState.LICENSE_EXPIRED &&
                            newState.errorState != ZErrorState.LICENSE_INVALID &&
                            newState.errorState != ZErrorState.LICENSE_LIMIT_EXCEEDED &&
                            newState.errorState != ZErrorState.AUTH_FAILED &&
                            newState.errorState != ZErrorState.LOGIN_CANCELLED) {
                        return;
                    }

                    // remove itself while on the callback
                    ZDetectionInternal.removeDetectionStateCallback(this);

                    // The acceptor recorded before the change is compared with the one now
                    // configured. The engine is reset only when they differ, so a key for the same
                    // acceptor keeps the engine state.
                    if (!TextUtils.equals(currentAcceptor, ConfigController.getAcceptor())) {
                        ZDetectionInternal.reset();
                    }

                    // An auto login is queued only if a license is present after the change.
                    // Otherwise the engine stays logged out.
                    if (ConfigController.hasLicense()) {
                        ZDetectionInternal.queueAutoLoginPath(context);
                    }
                }
            };

            if (ZDetectionInternal.isLoggedIn()) {
                // The callback is registered before logout so the state change caused by the
                // logout reaches it.
                ZDetectionInternal.addDetectionStateCallback(callback, false);

                ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "\tchangeLicenseKey invoked");

                // log out current
                ZDetectionInternal.logout(appContext);
            } else {
                ZDetectionInternal.addDetectionStateCallback(callback, true);
            }
        }

        return true;
    }

    /**
     * Sets whether or not the engine will treat the applications execution as in the background.
     *
     * @param isNotUserFacing Whether the application execution is in the background
     */
    public static void setBackgroundMode(Context appContext, boolean isNotUserFacing) {
        ZDetectionInternal.setBackgroundMode(appContext, isNotUserFacing);
    }

    /**
     * Sets a custom device id.
     *
     * @param deviceId sets a custom device id
     */
    @Deprecated
    public static void setDeviceId(String deviceId) {
        ZDetectionInternal.setDeviceId(deviceId);
    }

    /**
     * Sets the custom MDM id.
     *
     * @param mdmId sets a custom MDM identifier
     */
    public static void setMdmId(String mdmId) {
        ZDetectionInternal.setMdmId(mdmId);
    }

    /**
     * sets a configuration to the engine
     *
     * @param configuration an implementation of {@link ZiapDetectionConfiguration}
     */
    public static void setConfiguration(ZiapDetectionConfiguration configuration) {
        ZDetectionInternal.setConfiguration(configuration);
    }

    /**
     * Start detecting on the ZIP engine inside native code.
     *
     * @param appContext The result of getApplicationContext()
     */
    public static void startDetecting(Context appContext) {
        ZDetectionInternal.startNativeDetection(appContext);
    }

    /**
     * Stops all detection without shutting the engine down.
     */
    public static void stopDetecting() {
        ZDetectionInternal.stopAllDetection(false);
    }

    /**
     * Stops the detection registered with the given callback.
     *
     * @param callback ThreatCallback object whose detection is stopped
     */
    public static void stopDetecting(ThreatCallback callback) {
        ZDetectionInternal.stopDetection(callback);
    }

    /**
     * Stops all detection and shuts down the ZIP engine.
     */
    public static void shutdownZIAPEngine() {
        ZDetectionInternal.stopAllDetection(true);
    }

    /**
     * Creates a tester object for testing
     *
     * @return a tester object
     */
    public static ZDetectionTester createZDetectionTester() {
        return new ZDetectionTester();
    }

    /**
     * Starts the detection of malicious apps. Ignored on emulators.
     *
     * @param appContext       The result of getApplicationContext()
     * @param threatCallback   ThreatCallback object that will be returned with the detection status of
     *                         malicious Apps.
     */
    public static void detectMaliciousApp(Context appContext, ThreatCallback threatCallback) {
        // On an emulator nothing is registered and the callback is never called.
        if(isEmulator(appContext)) {
            ZLog.i("Device is emulator, ignoring");
            return;
        }

        // One callback is registered for both app threat types.
        ZDetectionInternal.startDetection(appContext, ThreatType.APK_SUSPECTED, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.SUSPICIOUS_IPA, threatCallback);
    }

    /**
     * Starts the check for malicious network activity. Ignored on emulators.
     *
     * @param appContext       The result of getApplicationContext()
     * @param threatCallback   ThreatCallback object that will be returned with the detection status of
     *                         networks threats.
     */
    public static void detectRogueNetwork(Context appContext, ThreatCallback threatCallback) {
        if (isEmulator(appContext)) {
            ZLog.i("Device is emulator, ignoring");
            return;
        }

        // The same callback receives results for all four network threat types.
        ZDetectionInternal.startDetection(appContext, ThreatType.SSL_STRIP, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.ROGUE_ACCESS_POINT, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.ICMP_REDIR_MITM, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.ARP_MITM, threatCallback);
    }

    /**
     * Checks all the types of threats supported by the engine.
     *
     * @param appContext The result of getApplicationContext()
     * @param threatCallback ThreatCallback callback object that receives results
     */
    public static void detectAllThreats(Context appContext, ThreatCallback threatCallback) {
        // Unlike the narrower detect methods, this one has no emulator check.
        ZDetectionInternal.startDetection(appContext, threatCallback);
    }

    /**
     * Start a detection for critical threats. Ignored on emulators.
     *
     * @param appContext       The result of getApplicationContext()
     * @param threatCallback   ThreatCallback object that will be returned with the detection status of
     *                         critical threats.
     */
    public static void detectCriticalThreats(Context appContext, ThreatCallback threatCallback) {
        if (isEmulator(appContext)) {
            ZLog.i("Device is emulator, ignoring");
            return;
        }

        ZDetectionInternal.startDetection(appContext, ThreatSeverity.CRITICAL, threatCallback);
    }

    /**
     * Detects if the device is compromised, such as rooted. Ignored on emulators.
     *
     * @param appContext       The result of getApplicationContext()
     * @param threatCallback   ThreatCallback object that will be returned with the detection status of
     *                         compromised device.
     */
    public static void detectDeviceCompromised(Context appContext, ThreatCallback threatCallback) {

        if (isEmulator(appContext)) {
            ZLog.i("Device is emulator, ignoring");
            return;
        }

        ZDetectionInternal.startDetection(appContext, ThreatType.DEVICE_ROOTED, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.RUNNING_AS_ROOT, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.SYSTEM_TAMPERING, threatCallback);
        ZDetectionInternal.startDetection(appContext, ThreatType.STAGEFRIGHT_EXPLOIT, threatCallback);
    }

    /**
     * Starts the check for SSL certificate related threats. Ignored on emulators.
     *
     * @param appContext       The result of getApplicationContext()
     * @param threatCallback   ThreatCallback object that will be returned with the detection status of
     *                         SSL certificate related threats.
     */
    public static void detectRogueSSLCert(Context appContext, ThreatCallback threatCallback) {

        if (isEmulator(appContext)) {
            ZLog.i("Device is emulator, ignoring");
            return;
        }

        ZDetectionInternal.startDetection(appContext, ThreatType.SSL_MITM, threatCallback);
    }

    /**
     * Runs a quick scan and fetches the list of installed malicious applications.
     *
     * @param appContext       The result of getApplicationContext()
     */
    public static String[] runQuickMalwareScan(Context appContext) {
        // Detections are initialized first so the scan can run at once on the calling thread.
        ZDetectionInternal.initializeDetections(appContext);
        return ZDetectionInternal.runQuickMalwareScan(appContext); // run now
    }

    /**
     * used for requesting the engine application permissions for all detections.
     *
     * @param callback     {@link PermissionRequiredCallback} to execute when there are permissions
     * needed by the engine.
     */
    public static void addPermissionRequiredCallback(PermissionRequiredCallback callback) {
        ZDetectionInternal.addPermissionRequiredCallback(callback);
    }

    /**
     * Starts a malware scan.
     *
     * @param appContext       The result of getApplicationContext()
     * @param scanType         The type of scan to execute.
     * @param callback         MalwareScanCallback object that will be notified about the scan
     * @return a MalwareScanController to access control of the ongoing scan
     */
    public static MalwareScanController startMalwareScan(Context appContext, ScanType scanType, MalwareScanCallback callback) {
        return ZDetectionInternal.startMalwareFileScan(appContext, callback, null, scanType, true);
    }

    /**
     * Detects if the device is running as a rooted or jail-broken.
     *
     * @param appContext The result of getApplicationContext()
     * @return true if it is rooted or jail broken
     */
    public static boolean isRootedOrJailbroken(Context appContext) {
        // Detections are initialized before the rule runs. The result is the triggered flag of the
        // "android_rooted" rule.
        ZDetectionInternal.initializeDetections(appContext);
        return RuleRunner.runRule("android_rooted").isTriggered();
    }

    /**
     * Detects if the device is an emulator.
     *
     * @param appContext The result of getApplicationContext()
     * @return true if it device is emulated, false otherwise
     */
    public static boolean isEmulator(Context appContext) {
        return ZDetectionInternal.isEmulator(appContext);
    }

    /**
     * Detects if the app is running on a debug mode.
     *
     * @param appContext The result of getApplicationContext()
     * @return true if the device is in debug mode, false otherwise
     */
    public static boolean isDebugged(Context appContext) {
        boolean debug = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        // The non-short-circuit | evaluates every check, so Debug.isDebuggerConnected() is always
        // called. Any one true check makes the result true, including ADB being enabled or a build
        // that looks like an emulator.
        return debug | Build.FINGERPRINT.startsWith("generic")
                | "google_sdk".equals(Build.PRODUCT)
                | "goldfish".equals(Build.HARDWARE)
                | Debug.isDebuggerConnected();
    }

    /**
     * Checks whether the app has been tampered with.
     *
     * @return true if the app is reported as tampered
     */
    public static boolean isAppTampered(Context appContext) {
        ZDetectionInternal.checkVirtualization(appContext); // ensure we've checked for virtualization
        // Only a native result of exactly 1 counts as tampered. Any other value returns false.
        return Zips.isAppTampered() == 1;
    }

    /**
     * Sets the application context of the app under Android.
     *
     * @param appContext The result of getApplicationContext()
     */
    public static void setAppContext(Context appContext) {
        ZDetectionInternal.setAppContext(appContext);
    }

    /***
     * Initializes the engine with the current configuration.
     *
     * @param contextData    The application context.
     */
    public static void initialize(Context contextData) {
        ZDetectionInternal.init(contextData, ZDetectionInternal.getConfiguration());
    }

    /**
     * Checks the device integrity. Ignored on emulators. When a callback is given, the check runs on a
     * new thread and the callback is notified when it completes.
     *
     * @param appContext       The result of getApplicationContext()
     * @param callback         DeviceCheckCallback notified when the check is completed, or null to check
     *                         on the calling thread
     */
    public static void checkDeviceIntegrity(final Context appContext, final DeviceCheckCallback callback) {
        if (isEmulator(appContext)) {
            ZLog.i("Device is emulator, ignoring");
            return;
        }

        // With a callback, the check runs on a new thread and onCompleted is called on that
        // thread, not on the caller's. Without one, the caller blocks until the check ends.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ZDetectionInternal.checkDeviceIntegrity(appContext, false);
                    callback.onCompleted();
                }
            }).start();
        } else {
            ZDetectionInternal.checkDeviceIntegrity(appContext, false);
        }
    }

    /**
     * Retrieves the SDK version string, including its flavor.
     *
     * @return The SDK version
     */
    public static String getSdkVersion() {
        final String BUILD_VER_SDK_INT = "4";
        final String BUILD_VER_SDK_MAJOR_MINOR = "17.1";
        // Built from fixed parts; the result is "4.17.1.13023-Multi".
        return BUILD_VER_SDK_INT + "." +  BUILD_VER_SDK_MAJOR_MINOR + "." + "13023" + "-" + "Multi";
    }

    /**
     * register a Detection Event Callback.
     *
     * @param detectionStateCallback {@link DetectionStateCallback} the callback to add
     */
    public static void addDetectionStateCallback(DetectionStateCallback detectionStateCallback) {
        // Public registrations always pass true. changeLicenseKey passes false when the engine is
        // logged in.
        ZDetectionInternal.addDetectionStateCallback(detectionStateCallback, true);
    }

    /**
     * @param detectionStateCallback {@link DetectionStateCallback} the callback to remove
     */
    public static void removeDetectionStateCallback(DetectionStateCallback detectionStateCallback) {
        ZDetectionInternal.removeDetectionStateCallback(detectionStateCallback);
    }

    /**
     * Provides the detection information as seen by the Engine to get the interior state.
     *
     * @param context The context of the application invoking the method
     */
    public static ZDetectionInfo getDetectionDetailedInfo(Context context) throws IllegalArgumentException {
        // Both the engine's stored application context and the given context must be non-null.
        // Otherwise IllegalArgumentException is thrown.
        if(ZDetectionInternal.getAppContext() != null) {
            if (context != null) {
                return new DetectionInfoProvider(context);
            }
        }

        throw new IllegalArgumentException("Detection engine is not initialized or context is invalid.");
    }

    /**
     * Scans the given URLs on a new thread. Empty URLs count as safe. The safe and unsafe URLs are posted
     * to the calling thread's handler through usrif.onResult; scan errors are posted through usrif.onError.
     * Nothing is done for a null or empty list.
     *
     * @param listToScan A list of strings to scan.
     * @param generateThreat True if one wants a threat to be generated, else false.
     * @param usrif A result structure that will be given to the caller.
     */
    public static void scanUrls(List<String> listToScan, boolean generateThreat, UrlScanResultIF usrif) {
        // A null or empty list returns without starting a thread, so usrif is never called.
        if (listToScan != null && listToScan.size() > 0) {
            // The no-argument Handler binds to the calling thread's Looper. scanUrls must
            // therefore be called on a thread that has one, and every usrif callback runs on that
            // thread.
            final Handler handler = new Handler();
            final Runnable listScan = () -> scanUrlsBody(listToScan, generateThreat, handler, usrif);

            Thread t = new Thread(listScan);
            t.start();
        }
    }

    /**
     * scans a single url. The result is retrieved with usrif.on{Result, Error}
     *
     * @param url a url to scan
     * @param isFreeApp passed to the scan as its generateThreat flag
     * @param usrif instance of a result retrieved with usrif.on{Result, Error}
     */
    public static void scanUrl(String url, boolean isFreeApp, UrlScanResultIF usrif) {
        // A null url gives a one-element list holding null. That element is reported as safe.
        List<String> singleList = Collections.singletonList(url);
        scanUrls(singleList, isFreeApp, usrif);
    }

    /**
     * Retrieves the application risks on this device.
     *
     * @param appContext The context of the application invoking the method
     * @return the application risks
     */
    public static AppRisks getAppRisks(Context appContext) {
        return ZDetectionInternal.getAppRiskManager(appContext);
    }

    /**
     * Obtains a {@link DangerZoneController}, created on first use.
     *
     * @param appContext The result of getApplicationContext()
     * @return controller to access the Danger Zone functionality
     */
    public static DangerZoneController getDangerZoneController(Context appContext) {
        // Created once, from the first context given. Later calls return the same manager and
        // ignore their appContext.
        if (getInstance().dangerZoneManager == null) {
            getInstance().dangerZoneManager = new DangerZoneManager(appContext);
        }

        return getInstance().dangerZoneManager;
    }

    /**
     * Runs on the worker thread started by scanUrls. Every result is delivered through h, so usrif
     * is never called on this thread.
     */
    private static void scanUrlsBody(final List<String> listToScan, final boolean isFreeApp, final Handler h, final UrlScanResultIF usrif) {
        final List<String> safeList = new ArrayList<>();
        final List<String> unsafeList = new ArrayList<>();

        for (String singleUrl : listToScan) {
            // TextUtils.isEmpty is true for null as well as "", so both are listed as safe without
            // running the rule.
            if (TextUtils.isEmpty(singleUrl)) {
                safeList.add(singleUrl);
            } else {
                // Each URL is checked with its own run of the "zphish_single" rule. isFreeApp is
                // sent as the rule's generateThreat value.
                RuleResult result = RuleRunner.runRuleWithParams("zphish_single", JSON.put("url", singleUrl).and("generateThreat", isFreeApp).asObj());
                if(result.hasError()) {
                    // An error is posted at once for that URL, and the URL goes into neither list.
                    // The loop then goes on with the rest.
                    h.post(() -> reportError(usrif, result));
                } else {
                    boolean isTriggered = result.isTriggered();
                    if (isTriggered) {
                        unsafeList.add(singleUrl);
                    } else {
                        safeList.add(singleUrl);
                    }
                }
            }
        }

        // onResult is always posted once, even if every URL failed. Since all posts go through the
        // same handler, any onError calls arrive before it, in the order the URLs were scanned.
        h.post(() -> reportResult(usrif, safeList, unsafeList));
    }

    private static void reportResult(UrlScanResultIF usrif, List<String> safeList, List<String> unsafeList) {
        usrif.onResult(safeList, unsafeList);
    }

    private static void reportError(UrlScanResultIF usrif, RuleResult rr) {
        // The rule's error is wrapped in a plain Exception for the caller.
        usrif.onError(new Exception(rr.getError()));
    }
}
