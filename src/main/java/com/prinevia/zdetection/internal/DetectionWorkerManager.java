package com.prinevia.zdetection.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prinevia.config.Version;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.service.DetectionService;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * DetectionWorkerManager is a singleton that schedules the periodic {@link DetectionWorker}s
 * and starts detection while a worker runs.
 */
public class DetectionWorkerManager
{
    /**
     * The four unique work names, also used as each request's tag. List order sets the initial
     * delay (index times 5 minutes), so reordering changes the stagger.
     */
    private static final List<String> WORKER_NAMES = new ArrayList<String>(
            Arrays.asList(
                    "PERIODIC_1",
                    "PERIODIC_2",
                    "PERIODIC_3",
                    "PERIODIC_4"
                    )
    );


    /**
     * Keyed by a worker's first tag (its unique work name), so each name keeps only its most
     * recent start time.
     */
    private final Map<String, Long> workerStartTimes = new HashMap<>();

    /**
     * To keep track of the workers, and to figure out which one is the latest.
     */
    DetectionWorker worker;

    /**
     * Used to make sure we only start/stop the workers once.
     */
    private boolean started       = false;

    /**
     * Serializes checkBatteryOptimization, which runs from start and from every worker start and
     * stop.
     */
    private final Object lock = new Object();

    /**
     * VpnWatcher controller
     */
    private VpnWatcher vpnController     = null;

    /**
     * Kept as fields so the same instances passed at registration can be removed or stopped later
     * in unregisterCallbacks.
     */
    private final DetectionStateCallback stateCallback = new DetectionStateForwarder(this);

    private final ThreatCallback threatCallback = new ThreatForwarder(this);

    private final static DetectionWorkerManager INSTANCE = new DetectionWorkerManager();

    /**
     * Applies the VPN policy when neither our VPN nor a third-party VPN is running.
     */
    final VpnWatcher.VpnStateListener vpnStatusCallback = new VpnPolicyListener(this);

    final VpnWatcher.ExternalVpnListener externalVpnCallback = new ExternalVpnEventListener(this);


    /**
     * Display threat notification.
     */
    void showThreatNotification(Uri eventUri, Threat threat)
    {
        // Needs a running worker only for its application context. The notification id is the
        // threat type's value, so a later threat of the same type replaces the earlier
        // notification.
        logInfo("Threat Detected: " +threat.getThreatType().name()
                + " isVisible: " +threat.isAlertVisible());

        //No need to show any UI.
        if( !threat.isAlertVisible() ) return;

        if( worker == null )
        {
            logInfo("\tThere is no started worker. Bypassing");
            return;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) worker.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //Something went wrong.
        if( mNotificationManager == null ) return;

        //Obtain a new notification.
        Notification notification = ZDetectionInternal.getConfiguration()
                .createThreatNotification(worker.getApplicationContext(), threat);

        //If they disabled notifications.
        if( notification == null ) return;

        mNotificationManager.notify(threat.getThreatType().getValue(), notification);
    }

    /**
     * Logs the state of each periodic worker.
     */
    private void logWorkerStates(WorkManager wm)
    {
        for(String name : WORKER_NAMES)
        {
            // Each get() blocks the calling thread until WorkManager answers for that name.
            Future<List<WorkInfo>> wsf = wm.getWorkInfosForUniqueWork(name);

            try
            {
                List<WorkInfo> workInfoList = wsf.get();

                if( workInfoList.size() > 0 )
                {
                    for(WorkInfo workInfo : workInfoList)
                    {
                        logInfo("\t[" + name + "]: STATE=" + workInfo.getState());
                    }
                }
                else
                {
                    logInfo("\t[" + name + "]: NOT RUNNING OR QUEUED");
                }
            }
            catch (Exception e)
            {
                logInfo("\tException: "  +e);
            }
        }
    }

    /**
     * Enqueues with REPLACE, so any existing work under this name is cancelled and replaced and
     * its schedule restarts from this delay.
     */
    private void queueWorker(WorkManager wm, final String workerName, long delayMinutes)
    {

        logInfo("queueWorker(" +workerName +"): delayMinutes=" +delayMinutes);

        //Repeats every 15 minutes.
        PeriodicWorkRequest.Builder build = new PeriodicWorkRequest.Builder(DetectionWorker.class, 15, TimeUnit.MINUTES)
                .addTag(workerName);

        //Set initial delay.
        if( delayMinutes > 0 ) build.setInitialDelay(delayMinutes, TimeUnit.MINUTES);

        wm.enqueueUniquePeriodicWork(workerName, ExistingPeriodicWorkPolicy.REPLACE, build.build());
    }

    /**
     * Acts only on a transition into RUNNING from another cloud state. A zero download date is
     * taken to mean that list has not been downloaded yet.
     */
    void onCloudStateChanged(DetectionState oldState, DetectionState newState)
    {
        if( worker == null )
        {
            logInfo("\tThere is no started worker. Bypassing");
            return;
        }

        if( newState == null || oldState.cloudState == ZCloudState.RUNNING) return;

        //The cloud state changed to RUNNING.
        if( newState.cloudState == ZCloudState.RUNNING )
        {
            logInfo("\tTransitioned to " +newState.cloudState +" from "

                    +oldState.cloudState
            );

            //Nothing to do when both the whitelist and the TRM are downloaded.
            if( ZipsStatistics.getLStat("STAT_WHITELIST_DOWNLOAD_DATE") != 0 )
            {
                if( ZipsStatistics.getLStat("STAT_TRM_DOWNLOAD_DATE") != 0 ) return;
            }

            logInfo("\tTRM Date: "
                    +ZipsStatistics.formatDate(
                    worker.getApplicationContext(),
                    ZipsStatistics.getLStat("STAT_TRM_DOWNLOAD_DATE"))
            );

            logInfo("\tWHITELIST Date: "
                    +ZipsStatistics.formatDate(
                    worker.getApplicationContext(),
                    ZipsStatistics.getLStat("STAT_WHITELIST_DOWNLOAD_DATE"))
            );

            logInfo("\tTrying to read commands -- hopefully a TRM|WHITE is there.");

            // Asks for pending commands only while the TRM or whitelist date is still zero.
            ZDetectionInternal.readCommands("");
        }
    }

    static void logMessage(String message)
    {
        logInfo(message);
    }

    private boolean hasPermission(Context context, String permission)
    {
        //Runtime permissions exist on Marshmallow and above.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

        //Granted at install time on older devices.
       return true;
    }

    /**
     * Returns true when a worker with the given name is currently running.
     *
     * Returns false otherwise, or when the state can't be read.
     */
    private boolean isWorkerRunning(WorkManager wm, final String workerName)
    {
        // Returns false when the lookup throws, so start treats that name as not running.
        Future<List<WorkInfo>> wsf = wm.getWorkInfosForUniqueWork(workerName);

        try
        {
            for (WorkInfo workInfo : wsf.get())
            {
                if( workInfo.getState() == WorkInfo.State.RUNNING )
                {
                    return true;
                }
            }


        }
        catch (Exception e)
        {
            logInfo("\tException: " +e);
        }

        return false;
    }

    /**
     * Returns true when no worker with the given name is enqueued or running.
     *
     * Also returns true when the state can't be read.
     */
    private boolean isWorkerIdle(WorkManager wm, final String workerName)
    {
        // Returns true when the lookup throws, so start may re-queue a name whose state it could
        // not read.
        Future<List<WorkInfo>> wsf = wm.getWorkInfosForUniqueWork(workerName);

        try
        {
            List<WorkInfo> workInfoList = wsf.get();

            if( workInfoList.size() > 0 )
            {
                for(WorkInfo workInfo : workInfoList)
                {
                    if( workInfo.getState() == WorkInfo.State.ENQUEUED ) return false;

                    if( workInfo.getState() == WorkInfo.State.RUNNING ) return false;
                }
            }
        }
        catch (Exception e)
        {
            logInfo("\tException: " +e);
        }

        return true;
    }

    /**
     * Returns the singleton instance.
     */
    static DetectionWorkerManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Unregister callbacks.
     */
    private void unregisterCallbacks()
    {
        ZDetectionInternal.removeDetectionStateCallback(stateCallback);

        //Stop threat detection.
        ZDetectionInternal.stopDetection(threatCallback);
    }

    /**
     * Determine if we are put into battery optimization whitelist, and
     * start or stop the {@link DetectionService} accordingly.
     */
    private void checkBatteryOptimization(final Context context)
    {
        synchronized (lock)
        {
            logInfo("checkBatteryOptimization(" + Build.VERSION.SDK_INT  + ")");

            //If the context is null. Just use the defaults.
            if( context == null )
            {
                logInfo("\tContext is null. Using defaults.");
                return;
            }

            //App standby state. (Marshmallow+)
            boolean isAppInactive           = false;

            //App standby bucket is rare or lower. (PIE+)
            boolean appInRestrictedBucket   = false;

            //Battery optimization whitelist. (Oreo+)
            boolean isAppBatteryWhitelisted = true;

            //Background location allowed. Assumed below PIE.
            boolean hasBackgroundLocation   = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;

            // Defaults hold on older releases. Below M the app counts as active, unrestricted and
            // whitelisted, so only background location decides.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  )
            {
                UsageStatsManager usageStatsManager = (UsageStatsManager) ZDetectionInternal.getAppContext()
                        .getSystemService(Context.USAGE_STATS_SERVICE);

                if( usageStatsManager != null )
                {
                    isAppInactive           = usageStatsManager.isAppInactive(context.getPackageName());

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P  )
                    {
                        logInfo("\tBucket: " + usageStatsManager.getAppStandbyBucket());

                        // Standby bucket values grow as the app is more restricted, so RARE and
                        // every bucket above it count as restricted.
                        appInRestrictedBucket = usageStatsManager.getAppStandbyBucket() >= UsageStatsManager.STANDBY_BUCKET_RARE;
                    }
                }
            }

            //Android O or above.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                if( power != null ) isAppBatteryWhitelisted = power.isIgnoringBatteryOptimizations(context.getPackageName());
            }

            //Android Q.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {
                hasBackgroundLocation = hasPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                hasBackgroundLocation = hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // Knox is tried only when not already whitelisted, and its result replaces the
            // whitelist flag.
            if( KnoxManager.isKnoxDevice()
                    && !isAppBatteryWhitelisted
                    && KnoxManager.isActivated(context) )
            {
                isAppBatteryWhitelisted = KnoxManager.addPackageToBatteryOptimizationWhiteList(context, context.getPackageName());

                if( isAppBatteryWhitelisted )
                {
                    logInfo("\tKnox adding to battery whitelist success.");
                }
                else
                {
                    logInfo("\tKnox adding to battery whitelist failed.");
                }
            }

            //Logging.
            logInfo("\tisAppInactive:"  +isAppInactive);
            logInfo("\tappInRestrictedBucket:"+appInRestrictedBucket);
            logInfo("\tisAppBatteryWhitelisted:" +isAppBatteryWhitelisted);
            logInfo("\tisAppBatteryWhitelisted:"  +isAppBatteryWhitelisted);
            logInfo("\thasBackgroundLocation: "  +hasBackgroundLocation);


            //Policy
            if(
                    hasBackgroundLocation && ( isAppBatteryWhitelisted || ( !isAppInactive && !appInRestrictedBucket ) )
            )
            {
                // The service runs only with background location and either a battery whitelist
                // entry or an active app outside restricted buckets. In every other case it is
                // stopped.
                DetectionService.start(context);
            }
            else
            {
                DetectionService.stop(context);
            }
        }
    }


    /**
     * Cancels all periodic workers.
     */
    private void cancelAllWorkers(Context context)
    {
        logInfo("cancelAll()");

        WorkManager wm = WorkManager.getInstance(context);

        for(String workerName : WORKER_NAMES)
        {
            logInfo("\t" + workerName + "...");

            wm.cancelUniqueWork(workerName);
        }
    }

    void startVpnProtection(final Context context)
    {
        // Only the first call builds the watcher and registers the VPN callback. Later calls
        // return here.
        if( vpnController != null )

        {
            return;
        }

        //Create a new VPN connection watcher.
        vpnController = new VpnWatcher(context);

        vpnController.setStateListener(vpnStatusCallback);
        vpnController.setExternalVpnListener(externalVpnCallback);

        ZDetectionInternal.addZVpnCallback(new ZVpnCallback() {

            @Override
            public void onVpnStarted() {
                logMessage("Phishing VPN Started.");

                // Our own VPN is up, so the watcher is turned off. When it stops, the VPN state is
                // recomputed.
                vpnController.disable();
            }

            @Override
            public void onVpnStopped() {
                logMessage("Phishing VPN Stopped.");

                calculateVpnState();
            }

            // External VPN start and stop do nothing in this callback.
            @Override
            public void onExternalVpnStarted() {

            }

            @Override
            public void onExternalVpnStopped() {

            }
        });
    }

    void onWorkerStarted(DetectionWorker workerParm)
    {
        logInfo("workerStarted(): " +workerParm.getId());

        //Set the worker to the latest running worker.
        worker = workerParm;

        checkBatteryOptimization(workerParm.getApplicationContext());

        // Later read by hasEntryAfter to tell whether another worker started after a given one.
        workerStartTimes.put(workerParm.getFirstTag(), workerParm.getStartTime());

        Context context = workerParm.getApplicationContext();

        calculateVpnState();

        //Cannot start without an auth token or a config to auto-login.
        if( !ZDetectionInternal.hasAuthToken(context)
        && !ZDetectionInternal.hasConfigToAutoLogin(context))
        {
            logInfo("\tDoesn't have enough to login into the backend. Not starting detection.");
            return;
        }


        DetectionState dls;
        if(
                ZDetectionInternal.isExplicitlyShutdown()

        )
        {
            // No return here, but the else branch is skipped, so no callbacks are registered and
            // detection does not start.
            logInfo("\tZDetection is explicitly shutdown. Not starting detection.");

        }
        else if( (dls = ZDetectionInternal.getDetectionState()) != null
                && dls.errorState != ZErrorState.NO_ERROR
                && dls.errorState != ZErrorState.CONNECTION_ERROR )
        {
            logInfo("\tZDetection has an login error (" + dls.errorState  + "). Not starting detection.");
            return;
        }
        else
        {
            //Register state callback.
            ZDetectionInternal.addDetectionStateCallback(stateCallback, true);

            ZDetection.detectAllThreats(context, threatCallback);
        }


    }

    boolean hasActiveWorker()
    {
        return worker != null;
    }



    /**
     * Determine if our VPN should apply or not.
     */
    void calculateVpnState()
    {
        logInfo("calculateVpnState()");

        if( VpnUtil.isPhishingFeatureEnabled()
                )
        {
            // Enables the watcher only when the feature is on, our VPN service is not running and
            // it should be. If the feature is off, the watcher is left untouched.
            if(  (!ZVpnService.isRunning() && VpnUtil.shouldBeRunning() ))
            {
                vpnController.enable();
            }
            else
            {
                vpnController.disable();

            }
        }
    }

    public void start(Context context)
    {
        logInfo("start()");

        try
        {
            DetectionWorkerManager self = DetectionWorkerManager.getInstance();

            WorkManager wm = WorkManager.getInstance(context);

            //Only non-release builds log the workers' states.
            if(
                    !Version.IS_RELEASE_VER
            )
            {
                self.logWorkerStates(wm);
            }

            self.startVpnProtection(context);
            self.checkBatteryOptimization(context);

            //Start the service that is _extra_ important.
            PluggedInDetectionWorker.enqueueWork(context, 1, ExistingWorkPolicy.REPLACE);

            String oneRunningWorkerName = "";
            boolean hasOneRunningWorker = false;

            /*
             * Look through worker names for a running one.
             */
            for(final String workerName : WORKER_NAMES)
            {
                if( self.isWorkerRunning(wm, workerName) )
                {
                    oneRunningWorkerName = workerName;

                    hasOneRunningWorker = true;
                }
            }

            //One worker is running. Try to queue up the idle ones.
            if( hasOneRunningWorker )
            {
                logInfo("\t" + oneRunningWorkerName + " is running already. Checking the rest of the workers.");

                int ii = 0;

                for(final String workerName : WORKER_NAMES)
                {
                    if( self.isWorkerIdle(wm, workerName) )
                    {
                        logInfo("\t" +workerName + " is idle. Queuing.");

                        //Queue with a staggered delay.
                        self.queueWorker(wm, workerName, (ii + 1) * 5);
                    }
                    ii++;
                }
            }
            else
            {
                logInfo("\tNo workers are running. Starting fresh...");

                // Clears any enqueued work so all four names are requeued with the fresh stagger
                // below.
                self.cancelAllWorkers(context);

                self.queueAllWorkers(wm);
            }

            // Set only when every step succeeded. stop cancels workers and callbacks only while
            // this is true.
            started = true;
        }
        catch (IllegalStateException e)
        {
            logInfo("\tException: " +e);

            // An IllegalStateException leaves the manager not started, so a later stop skips
            // cancelling.
            started = false;
        }
    }

    private void queueAllWorkers(WorkManager wm)
    {
        for (int ii = 0; ii < WORKER_NAMES.size(); ++ii)
        {
            // Delays are 0, 5, 10 and 15 minutes on a 15-minute period, so the four workers
            // together run about every 5 minutes.
            this.queueWorker(wm, WORKER_NAMES.get(ii), ii * 5);
        }
    }

    /**
     * Returns true when a worker was recorded as started after the given one.
     */
    boolean hasEntryAfter(DetectionWorker ignoreWorker)
    {
        for( Iterator<Map.Entry<String, Long>> it = workerStartTimes
                .entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, Long> entry = it.next();

            // The given worker's own entry never counts, because its time is not greater than
            // itself.
            if( entry.getValue() > ignoreWorker.getStartTime() )
            {
                return true;
            }
        }

        return false;
    }

    public void stop(Context context)
    {
        logInfo("stop()");

        if(
                started
        )
        {
            //Cancel any work.
            this.cancelAllWorkers(context);

            //Disable callbacks.
            this.unregisterCallbacks();
        }

        started = false;
    }

    void onWorkerStopped(DetectionWorker workerParm)
    {
        logInfo("workerStopped(): " +workerParm.getId());

        //Check for battery whitelist.
        this.checkBatteryOptimization(workerParm.getApplicationContext());

        if(
                worker == workerParm
        )
        {
            // Cleared only when the stopping worker is still the current one, so a newer worker
            // that started meanwhile stays current.
            worker = null;
        }
    }

    private static void logInfo(String msg) {
        ZLog.i("DetectionWorkerManager: " + msg);
    }
}
