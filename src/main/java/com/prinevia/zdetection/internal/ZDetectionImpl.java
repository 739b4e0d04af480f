/*
 * Coordinates login, engine-state bookkeeping and system listeners for the detection library
 * through one lazily created object. Each login entry point calls ensureLoginFlow, which builds
 * the shared LoginFlow and reloads config when no license is present. The entry point then hands
 * the credentials to that flow only while the cloud state is not RUNNING. Every state change
 * passed through updateDetectionState is merged with the current DetectionState, records engine
 * start and stop statistics, and notifies ZDetectionInternal. registerReceivers hooks activity
 * lifecycle, network, package-change and settings broadcasts. Acceptor, auth token and last login
 * date are kept in the "zcloud" shared preferences.
 */
package com.prinevia.zdetection.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.prinevia.config.ConfigController;
import com.prinevia.config.Version;
import com.prinevia.zdetection.AppStrings;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.commands.LogoutCommand;
import com.prinevia.zdetection.internal.internalevent.CheckVulnerabilities;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.DeviceIdHelper;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdetection.vulntests.PackageAddedReceiver;
import com.prinevia.zdetection.vulntests.UnlockAndWifiReceiver;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.Zips;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Drives login, detection state and receiver registration for ZDetectionInternal.
public class ZDetectionImpl {
    /**
     * Created lazily under the class lock in getInstance and cleared by dropInstance.
     */
    private static ZDetectionImpl instance = null;
    /**
     * Wall-clock millis of the last command query. Starting at 0 means the first poll always
     * passes the 60-second gate, since the current time minus 0 is far above 60,000.
     */
    private long lastPollTime = 0;

    // variables accessed by internal objects
    DetectionState detectionState = new DetectionState(ZCloudState.NOT_RUNNING, ZEngineState.NOT_DETECTING, ZErrorState.NO_ERROR);
    /**
     * Stays null until the first call to ensureLoginFlow, which is why logout and
     * cancelLoginAttempt null-check it before use.
     */
    LoginFlow loginFlow;
    /**
     * Four days in milliseconds: 4 × 86,400,000 = 345,600,000.
     */
    final long staleThreshold = TimeUnit.DAYS.toMillis(4);
    /**
     * Registered for network, proxy, Wi-Fi and unlock broadcasts in registerReceivers.
     */
    private UnlockAndWifiReceiver unlockWifiReceiver = new UnlockAndWifiReceiver();
    /**
     * Registered in registerReceivers for package add and remove broadcasts that use the "package"
     * data scheme.
     */
    private PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver();
    /**
     * Initialized by initializeDetections, started with native detection, stopped with it, and
     * given threat URLs through setDynamicThreatUrls.
     */
    private DynamicDetectionManager detectionHelper = new DynamicDetectionManager();

    /**
     * The Handler is bound to the main looper, so onChange runs on the main thread whichever
     * thread registered the observer.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(final boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            logInfo("\tSettingsObserver - ContentObserver:onChanged:" + uri);
            // No filtering by uri, so every observed setting produces this same event name.
            ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.android_settings_updated");
        }
    };

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ZDetectionImpl() { }

    private static void log(String msg) {
        ZLog.i("ZDetectionImpl: " + msg);
    }

    static void logInfo(String msg) {
        log(msg);
    }

    /**
     * Synchronized on the class, so concurrent first calls still share one object; dropInstance
     * uses the same lock.
     */
    public static synchronized ZDetectionImpl getInstance() {
        if (instance == null) {
            instance = new ZDetectionImpl();
        }

        return instance;
    }

    /**
     * Drops the engine, so the next getInstance builds a fresh one for a new start of the app.
     */
    static synchronized void dropInstance() {
        // References already held elsewhere keep pointing at the old object; only later
        // getInstance calls get a new one.
        instance = null;
    }

    /**
     * Make sure instance and loginFlow is initialized.
     */
    private void ensureLoginFlow() {
        // Creation runs once per instance, and the listener and the acceptor from getAcceptor are
        // attached before any login method uses the flow.
        if (loginFlow == null) {
            loginFlow = new LoginFlow(getAppContext());
            loginFlow.setListener(listener);
            loginFlow.setAcceptor(getAcceptor(getAppContext()));
        }
        // This check sits outside the null test, so the config is reloaded on every login call for
        // as long as no license is present, not only the first time.
        if(!ConfigController.hasLicense()){
            processConfig(getAppContext());
        }
    }

    private void processConfig(Context context){
        log("processConfig:");
        // Repeats the license check, so initConfig runs only when a license is still absent.
        if(!ConfigController.hasLicense()){
            ConfigController.initConfig(context);
        }

        // A value that fails to parse throws an exception that is swallowed below, so processing
        // still continues to the managed-restrictions step.
        try {
            // log out if the last login predates ignore_login_before
            if(ConfigController.ignore_login_before!=null) {
                log("	ignore_login_before has been set - checking if we need to log out.");
                log("	ignore_login_before:" + ConfigController.ignore_login_before);

                // The expected text is year/month/day then 24-hour hour:minute, read as UTC rather
                // than the device time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date date = dateFormat.parse(ConfigController.ignore_login_before);
                long ignoreTime = date.getTime();
                // A missing preference yields 0, which is below any parsed time after the epoch. A
                // device with no recorded login is therefore logged out whenever
                // ignore_login_before is set.
                long lastRecordedLogin = getPrefs(context).getLong("last_login_date", 0);
                log("	Last login occured at: " + new Date(lastRecordedLogin));
                if (lastRecordedLogin < ignoreTime) {
                    log("	last_login_date is later than ignore_login_before, removing all configuration and logging out");
                    new LogoutCommand().removeAllConfigs(context);

                }
            }
        } catch (Exception ex){
            //not a critical issue,catch any exceptions from this.
        }

        // RestrictionsManager exists only from API 21, so older devices skip the
        // managed-configuration step entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        // Each key is applied only when present, so values set earlier survive when the
        // restrictions bundle omits them.
        if (restrictions.containsKey("tenantid")) {
            ConfigController.setTenantId(restrictions.getString("tenantid"));
        }
        if (restrictions.containsKey("defaultchannel")) {
            ConfigController.setAcceptor(restrictions.getString("defaultchannel"));
        }

        // MDMDeviceID takes precedence; when both keys exist, only MDMDeviceID is saved and uuid
        // is ignored.
        if (restrictions.containsKey("MDMDeviceID")) {
            DeviceIdHelper.getInstance().saveMdmId(context, restrictions.getString("MDMDeviceID"));
        } else if (restrictions.containsKey("uuid")) {
            DeviceIdHelper.getInstance().saveMdmId(context, restrictions.getString("uuid"));
        }
    }

    /**
     * Same "zcloud" file that setAcceptor, saveAuthToken and getAuthToken use directly.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);
    }


    /**
     * Starts the native engine if needed, starts the dynamic detections, runs a vulnerability
     * check, then moves the engine state to DETECTING.
     */
    void startNativeDetection() {
        log("startNativeDetection()");
        // A value of 1 means running; any other value is treated as not running.
        int isDetectionRunning = Zips.isDetectionRunning();

        log("\tProcessing startNativeDetection -- engineState=" + detectionState.engineState);
        log("\tNative value: isDetectionRunning()=" + isDetectionRunning);
        if(isDetectionRunning != 1) {
            log("\tCalling native, since the native says it isn't running.");
            Zips.startDetection();
        } else {
            log("\tNot calling native, since the native says it is running.");
        }

        // Started whatever the native engine reported, including when it was already running.
        detectionHelper.start(getAppContext());

        final CheckVulnerabilities cv = new CheckVulnerabilities();
        ZipsInternal.zIPSEvent e = ZipsInternal.zIPSEvent.newBuilder().build();
        // Runs the vulnerability check with an empty event built from default fields and the
        // "start" tag.
        cv.handleEvent(getAppContext(), e, "start");

        // only move to DETECTING once the native engine reports it is running
        if(Zips.isDetectionRunning() == 1 && detectionState.engineState == ZEngineState.NOT_DETECTING) {
            // Guarded by a fresh native query. If the engine has not yet reported 1, the state
            // stays NOT_DETECTING, and processEngineStart is not triggered from here.
            updateStates(null, ZEngineState.DETECTING, null);
        }
    }

    /**
     * Reached from updateDetectionState on a transition into DETECTING, while that method still
     * holds the lock on this object.
     */
    private void processEngineStart() {
        log("processEngineStart()");
        long lastStat = ZipsStatistics.getLStat("STAT_MALWARE_DATE");
        // A value of 0 or below means no earlier malware scan time was recorded, so there is no
        // baseline to compare installs against.
        if(lastStat <= 0) {
            return;
        }

        // Package names ApkUtil reports for times after lastStat; each one is rescanned and
        // announced.
        List<String> additions = ApkUtil.getAppsInstalledAfter(getAppContext(), lastStat);

        if(additions.size() > 0) {
            log("	Scanning " + additions.size() + " new/updated apps.");
            // Uses a new receiver object rather than the registered packageAddedReceiver field.
            new PackageAddedReceiver().notifyPackagesAdded(getAppContext(), additions);

            for(String s : additions) {
                // For package "x", the payload is {"package_name":"x"}, one event per package.
                String json = JSON.put("package_name", s).toString();
                ZDeviceEvents.getInstance().submit("com.prinevia.app.installed", json);
            }
        } else {
            log("	new/updated apps - Do not need a new scan.");
        }
    }

    /**
     * The order is native stop, helper stop, then the state update. Going from DETECTING to
     * NOT_DETECTING records STAT_DETECTION_STOP.
     */
    void stopNativeDetection() {
        log("stopNativeDetection()");
        Zips.stopDetection();
        detectionHelper.stop();
        updateStates(null, ZEngineState.NOT_DETECTING, null);
    }

    void cancelLoginAttempt() {
        log("cancelLoginAttempt()");

        log("	cloudState="+detectionState.cloudState);
        // Acts only while AUTHENTICATING or NOT_RUNNING; an established RUNNING session is left
        // alone.
        if(detectionState.cloudState == ZCloudState.AUTHENTICATING || detectionState.cloudState == ZCloudState.NOT_RUNNING) {
            if(loginFlow != null) {
                loginFlow.reset();
                loginFlow.shutdown();
            }
            // The engine state is passed as null, so it keeps its value while the cloud state and
            // error change.
            updateStates(ZCloudState.NOT_RUNNING, null, ZErrorState.LOGIN_CANCELLED);
            // Clears the saved acceptor, so the next getAcceptor call falls past the
            // saved-statistic source.
            setAcceptor(getAppContext(), "");
        }
    }

    /**
     * Shorthand for updateDetectionState with no message.
     */
    public void updateStates(ZCloudState cloudState, ZEngineState engineState, ZErrorState errorState) {
        updateDetectionState(cloudState,engineState,errorState,null);
    }

    /**
     * Create the detection states.
     *
     * Any value set to null will keep the previous model state.
     * @param cloudState desired detection state.
     * @param engineState desired engine state.
     * @param errorState desired error state.
     * @param message desired error message.
     */
    void updateDetectionState(ZCloudState cloudState, ZEngineState engineState, ZErrorState errorState, String message) {
        // Locks on this object, so concurrent updates are applied one after another. The
        // state-change callback and stopAllDetection also run inside this lock.
        synchronized (this) {
            log("updateDetectionState: " + cloudState + "," + engineState + "," + errorState);

            // fill in the defaults
            cloudState = cloudState != null ? cloudState : detectionState.cloudState;
            // Nulls keep current values. Current (RUNNING, DETECTING, NO_ERROR) plus update (null,
            // NOT_DETECTING, null) gives (RUNNING, NOT_DETECTING, NO_ERROR).
            engineState = engineState != null ? engineState : detectionState.engineState;
            errorState = errorState != null ? errorState : detectionState.errorState;

            // A snapshot of the three states only; the previous message is not copied.
            final DetectionState oldS = new DetectionState(detectionState.cloudState, detectionState.engineState, detectionState.errorState);
            final DetectionState newS = new DetectionState(cloudState, engineState, errorState, message);
            // The new message is whatever the caller passed, so a later update with a null message
            // drops any earlier one.
            detectionState = newS;

            // record engine start/stop transitions
            boolean stopTr = false;
            // Entering DETECTING from NOT_DETECTING or UPDATING records the start time and runs
            // processEngineStart.
            if((oldS.engineState == ZEngineState.NOT_DETECTING || oldS.engineState == ZEngineState.UPDATING) && newS.engineState == ZEngineState.DETECTING) {
                ZipsStatistics.setStat("STAT_DETECTION_START", System.currentTimeMillis());

                ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "	Engine DETECTING");
                processEngineStart();
                log("	TR MITM - Now detecting");
            } else if(oldS.engineState == ZEngineState.DETECTING && (newS.engineState == ZEngineState.NOT_DETECTING || newS.engineState == ZEngineState.UPDATING)) {
                // Leaving DETECTING for NOT_DETECTING or UPDATING records the stop time.
                ZipsStatistics.setStat("STAT_DETECTION_STOP", System.currentTimeMillis());
                ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "	Engine STOPPED");
                log("	TR MITM - Not detecting");
            } else if(oldS.engineState == ZEngineState.UPDATING && newS.engineState == ZEngineState.NOT_DETECTING) {
                // UPDATING straight to NOT_DETECTING is treated as a failed start, and all
                // detection is stopped after listeners are told.
                ZipsStatistics.setStat("STAT_DETECTION_STOP", System.currentTimeMillis());
                ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "	Engine failed to start. Will be stopped");
                stopTr = true;
            }

            if (!newS.equals(oldS)) {
                // Listeners hear only about changes that DetectionState.equals sees as different.
                ZDetectionInternal.onDetectionStateChanged(oldS, newS);
            }

            if (stopTr) {
                log("	TR MITM - Not detecting");
                // Runs after onDetectionStateChanged, so listeners see the failed-start state
                // before the stop.
                ZDetectionInternal.stopAllDetection();
            }
        }
    }

    public void setDynamicThreatUrls(List<ZipsZcloud.zDynamicThreatUrl> threatUrls) {
        // Passes the threat URL list straight to the dynamic detection helper.
        detectionHelper.updateDynamicConfig(threatUrls);
    }

    /**
     * Login manually.
     *
     * @param user be bound to manual flow.
     * @param org be bound to manual flow.
     * @param pass be bound to manual flow.
     */
    void loginManual(String user, String org, String pass) {
        log("loginManual()");
        ensureLoginFlow();
        // When already RUNNING, the call is dropped silently with no callback or state change.
        if (detectionState.cloudState != ZCloudState.RUNNING) {
            loginFlow.loginManual(user, org, pass);
        }
    }


    /**
     * Begin the login attempt with a good account.
     * @param tenant be bound to the flow.
     * @param uuid be bound to the flow.
     * @param manualLink be bound to the flow.
     */

    void loginWithGood(String tenant, String uuid, String manualLink) {
        log("loginWithGood()");
        ensureLoginFlow();
        // Same guard as the other login methods: nothing happens while RUNNING.
        if (detectionState.cloudState != ZCloudState.RUNNING) {
            loginFlow.loginGood(tenant, uuid, manualLink);
        }
    }

    /**
     * Begin the login attempt with the Ping flow.
     * @param domain uniquely identify the customer.
     * @param username basically someone's email address.
     * @param password used to login.
     * @param activationCode optional, compatible with other login methods.
     * @param imei optional, which is used to generate a id; otherwise the deviceId is generated.
     * @param mdmId optional, which is used as an id.
     */
    void loginWithPing(String domain, String username, String password, String activationCode, String imei, String mdmId) {
        log("loginWithPing()");
        ensureLoginFlow();
        if (detectionState.cloudState != ZCloudState.RUNNING) {
            // Every credential, including the optional ones, is passed unchanged to the flow.
            loginFlow.loginPing(domain, username, password, activationCode, imei, mdmId);
        }
    }

    /**
     * Begin the login attempt for intune.
     * @param tenantId that should have this account.
     * @param userid to authenticate.
     * @param token to use to login.
     * @param acceptor channel that samples will be registered against.
     * @param scopeId used to authenticate for a given multi-tenant instance.
     */
    void loginWithInTune(String tenantId, String userid, String token, String acceptor, String scopeId) {
        log("loginWithInTune()");
        ensureLoginFlow();
        if (detectionState.cloudState != ZCloudState.RUNNING) {

            // userid is persisted as the device id before the login starts, and it is also set on
            // the flow.
            DeviceIdHelper.getInstance().saveDeviceId(getAppContext(), userid);

            // beginLogin runs before the ids and acceptor are set on the flow.
            loginFlow.beginLogin();
            loginFlow.setDeviceId(userid);
            // An acceptor that is passed in overrides the resolved one; an empty or null value
            // falls back to getAcceptor.
            if (!TextUtils.isEmpty(acceptor)) {
                loginFlow.setAcceptor(acceptor);
            } else {
                loginFlow.setAcceptor(getAcceptor(getAppContext()));
            }
            // The tenant id on the flow is replaced only when scopeId is non-empty.
            if (!TextUtils.isEmpty(scopeId)) {
                loginFlow.setTenantId(scopeId);
            }
            loginFlow.loginInTune(tenantId, userid, token);
        }
    }

    /**
     * Begin the login attempt to activate the device.
     * @param jwt activation token.
     * @param mdmId unique id for this device.
     */
    void loginWithActivationLink(String jwt, String mdmId) {
        log("loginWithActivationLink()");
        ensureLoginFlow();
        if(detectionState.cloudState != ZCloudState.RUNNING) {
            // Any earlier attempt is shut down before a new one begins with the activation token.
            loginFlow.shutdown();
            loginFlow.beginLogin();
            loginFlow.loginActivation(mdmId, jwt);
        }
    }

    /**
     * Detect which login credential we have available..
     */
    public void detectLoginPath() {
        log("detectLoginPath() cloudState=" + detectionState.cloudState);

        ensureLoginFlow();

        // if we aren't running, then we should re-login
        if (detectionState.cloudState != ZCloudState.RUNNING) {
            // loginTenant receives ConfigController.appId before the tenant, MDM and device ids
            // and the acceptor are set on the flow.
            loginFlow.loginTenant(ConfigController.appId);
            loginFlow.setTenantId(ZDetectionInternal.getTenantId(getAppContext()));
            loginFlow.setMdmId(ZDetectionInternal.getMdmId(getAppContext()));
            loginFlow.setDeviceId(ZDetectionInternal.getDeviceId(getAppContext()));
            loginFlow.setAcceptor(getAcceptor(getAppContext()));
            // Read through the singleton. A missing token comes back as null, and
            // TextUtils.isEmpty below treats that the same as "".
            String authToken = getInstance().getAuthToken(getAppContext());

            // With force set or no saved token, credential sources are tried in order: config user
            // and password, then the license JWT, then a stored tenant id. Otherwise the saved
            // auth token is reused.
            if(ConfigController.isForce() || TextUtils.isEmpty(authToken)){
                if(ConfigController.hasLogin()) {
                    log("	Attempt config login.");
                    loginFlow.loginConfig(ConfigController.user, ConfigController.pass, ConfigController.activationId);
                } else if (ConfigController.getLicenseJWT() != null) {
                    log("	Attempt JWT login.");
                    loginFlow.loginJwt(ConfigController.getLicenseJWT(),"");
                } else if (!TextUtils.isEmpty(ConfigController.getTenantId(getAppContext()))) {
                    log("	Use tenant and device id login.");
                    loginFlow.loginTenant(ConfigController.getTenantId(getAppContext()));
                } else {
                    log("	cancelLoginAttempt: None of the supported login flow matched, canceling login attempt.");
                    // cancelLoginAttempt changes anything only if the cloud state is
                    // AUTHENTICATING or NOT_RUNNING.
                    cancelLoginAttempt();
                }
            }else {
                // silent auth token login
                log("	Attempt auth token login.");
                loginFlow.loginAuthToken(authToken);
            }
        }
    }

    /**
     * Initializes any detections required by the library.
     */
    void initializeDetections(Context appContext) {
        log("initializeDetections()");

        // Must run before startNativeDetection starts the helper.
        detectionHelper.initialize(appContext);
    }

    public void scheduleCommandPoll(long sec) {
        // sec is passed unchanged to ThreadingHelper as the scheduling delay.
        ThreadingHelper.getInstance().scheduleTask(new Runnable() {
            @Override
            public void run() {
                long timeSinceLastPoll = System.currentTimeMillis() - lastPollTime;
                // A poll 30,000 ms after the previous one is skipped (not above 60,000); one after
                // 90,000 ms proceeds.
                if(timeSinceLastPoll > 60 * 1000) {
                    String url = ZDetectionInternal.getThreatResponseManager().getCommandUrl();
                    logInfo("	Query command url: " + url);
                    PushTokenNotifier.notifyCommandPush(url);
                    // Set after the notify call, so the next gate is measured from the end of this
                    // query.
                    lastPollTime = System.currentTimeMillis();
                } else {
                    logInfo("	Bypassing this message. Try to query too quickly. Last poll " + timeSinceLastPoll + " millis ago.");
                }
            }
        }, sec);
    }

    /**
     * Attempt to get the acceptor from the saved statistics, the config, the app
     * restrictions or the install referrer; otherwise the build's default acceptor.
     *
     * @return the acceptor.
     * @param appContext application context.
     */
    public String getAcceptor(Context appContext) {
        // Sources in priority order are the saved statistic, config, managed restrictions, the
        // install referrer, then a build default; the first non-empty value wins.
        log("getAcceptor()");
        // see if we already have one
        String acceptor = ZipsStatistics.getStat("STAT_CURRENT_ACCEPTOR");
        if(!TextUtils.isEmpty(acceptor)) {
            log("	Using saved value: " + acceptor);
            return acceptor;
        }

        acceptor = ConfigController.getAcceptor();
        if(!TextUtils.isEmpty(acceptor)) {
            log("	Using value from ConfigController: " + acceptor);
            return acceptor;
        }

        acceptor = ZDetectionInternal.getRestriction("defaultchannel");
        if(!TextUtils.isEmpty(acceptor)) {
            log("	Using value from RestrictionsManager: " + acceptor);
            return acceptor;
        }

        acceptor = ZipsStatistics.getStat("STAT_REFERRER_ACCEPTOR");
        if(!TextUtils.isEmpty(acceptor)) {
            log("	Using value from Install Referrer: " + acceptor);
            return acceptor;
        }

        // Release builds use release_acceptor; every other build uses staging_acceptor.
        if(Version.IS_RELEASE_VER.booleanValue()) {
            log("	Using the release acceptor");
            return appContext.getString(AppStrings.release_acceptor);
        }

        log("	Using the staging acceptor");
        return appContext.getString(AppStrings.staging_acceptor);
    }

    /**
     * registerReceivers reads its size to decide visibility. getActivities returns this same list
     * object, not a copy.
     */
    List<Activity> activities = new ArrayList<Activity>();

    List<Activity> getActivities() {
        return activities;
    }

    /**
     * Built with this object during construction; registered on the Application in
     * registerReceivers.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityTracker(this);

    void registerReceivers(Context context) {
        try {
            ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Throwable e) {
            log("	Exception: " + e);
        }

        // fall back to the task list when no activity has been tracked yet
        int appCnt = activities.size();
        // When no activity has been tracked, running tasks are counted instead. Before API 23,
        // getRunningTasks(1) returns at most one entry.
        if(appCnt == 0) {
            ActivityManager am = (ActivityManager)getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT < 23) {
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> appInfos = am.getRunningTasks(1);
                appCnt = appInfos.size();
            } else {
                List<ActivityManager.AppTask> appInfos = am.getAppTasks();
                appCnt = appInfos.size();
            }
        }

        // The app is marked visible when either count is above zero.
        ZDetectionInternal.setAppVisible(appCnt > 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(android.net.Proxy.PROXY_CHANGE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // One receiver handles all five connectivity, proxy, Wi-Fi and unlock actions.
        context.registerReceiver(unlockWifiReceiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The restrictions-changed broadcast exists only from API 21, matching the version
            // check in processConfig.
            IntentFilter restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            context.registerReceiver(restrictionsReceiver, restrictionsFilter);
        }

        filter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // not match them.
        filter.addDataScheme("package");

        filter.addAction(Intent.ACTION_PACKAGE_ADDED);

        // API 26 and above listen for FULLY_REMOVED; older versions use REMOVED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        } else {
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        }
        context.registerReceiver(packageAddedReceiver, filter);



        // An exception stops the remaining registrations and is only logged; observers registered
        // before the failure stay registered.
        try {
            context.getContentResolver().registerContentObserver(android.provider.Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS), false, settingsObserver);
            // From API 17 these settings are read through Settings.Global; older versions use
            // Settings.Secure below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("package_verifier_user_consent"), false, settingsObserver);
                context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("always_on_vpn_app"), false, settingsObserver);

                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED), false, settingsObserver);
                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.ADB_ENABLED), false, settingsObserver);

                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("package_verifier_include_adb"), false, settingsObserver);
                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("verifier_verify_adb_installs"), false, settingsObserver);

                context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("ota_disable_automatic_update"), false, settingsObserver);
            }else{
                // Builds Secure URIs from the Global constant names for the developer-options and
                // ADB settings.
                context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED), false, settingsObserver);
                context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Global.ADB_ENABLED), false, settingsObserver);
            }

        } catch (Exception e){
            log("  init: " + e);
        }
    }

    /**
     * Stores the acceptor in the preferences and statistics; an empty value clears it.
     */
    public void setAcceptor(Context context, String acceptor) {
        log("setAcceptor: " + acceptor);
        // Null and "" are both stored as "".
        final boolean isEmpty = TextUtils.isEmpty(acceptor);
        acceptor = isEmpty ? "" : acceptor;

        // Written to both the preference key and the statistic; getAcceptor reads only the
        // statistic.
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().putString("COMMUNICATION_CHANNEL", acceptor).apply();
        ZipsStatistics.setStat("STAT_CURRENT_ACCEPTOR", acceptor);
    }

    public void saveAuthToken(Context context, String authToken) {
        // With a null context, nothing is stored.
        if (context != null) {
            context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().putString("AUTH_TOKEN", authToken).apply();
        }
    }

    /**
     * A null context returns "", while a missing token returns null; TextUtils.isEmpty in
     * detectLoginPath treats both as no token.
     */
    public String getAuthToken(Context context) {
        if (context != null) {
            String authToken = context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).getString("AUTH_TOKEN", null);
            return authToken;
        }
        return "";
    }

    public DetectionState getDetectionState() {
        return detectionState;
    }

    /**
     * Replaces the state directly, without the transition statistics, the listener callback or the
     * lock used by updateDetectionState.
     */
    public void setDetectionState(DetectionState ds) {
        detectionState = ds;
    }

    public void scheduleTask(Runnable r, long sec) {
        // Passes the task and its delay straight to ThreadingHelper.
        ThreadingHelper.getInstance().scheduleTask(r, sec);
    }

    /**
     * Resets and shuts down the current login flow, if any.
     */
    public void logout() {
        // Does not touch detectionState, the saved auth token or the acceptor.
        log("logout()");
        if(loginFlow != null) {
            loginFlow.reset();
            loginFlow.shutdown();
        }
    }

    final Context getAppContext(){
        // Delegates to ZDetectionInternal, so it depends on that class already holding a context.
        return ZDetectionInternal.getAppContext();
    }

    /**
     * Starts a new login with the credentials available now.
     */
    void restartLogin() {
        // Runs the same source selection as detectLoginPath, including its RUNNING guard.
        detectLoginPath();
    }

    /**
     * Static accessors give helper classes access to the package-private fields of a given
     * instance.
     */
    static LoginFlow getLoginFlow(ZDetectionImpl impl) {
        return impl.loginFlow;
    }

    static Context getAppContext(ZDetectionImpl impl) {
        return impl.getAppContext();
    }

    static DetectionState currentDetectionState(ZDetectionImpl impl) {
        return impl.detectionState;
    }

    /**
     * Replaces the state directly, like setDetectionState.
     */
    static void updateDetectionState(ZDetectionImpl impl, DetectionState state) {
        // Skips transition handling and listener notification.
        impl.detectionState = state;
    }

    /**
     * Field initializers run in source order during construction, so this receiver and the
     * listener below exist before getInstance returns and before any method uses them.
     */
    private final BroadcastReceiver restrictionsReceiver = new RestrictionsChangedReceiver(this);

    public JSONObject queryDetectionApi(int timeoutSeconds, String acceptor) {
        // The timeout and acceptor are passed through unchanged, and the helper's JSON is returned
        // as is.
        return detectionHelper.getLangJson(timeoutSeconds, acceptor);
    }

    /**
     * Attached to the LoginFlow when ensureLoginFlow creates it; it receives this object.
     */
    private LoginFlow.LoginListener listener = new LoginStateListener(this);
}
