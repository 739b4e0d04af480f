/*
 * Bridges an Android VpnService and a native packet engine reached through JNI. The tun descriptor
 * and JSON rule commands go down via sendFDbyJNI and runApiCommandbyJNI, while @Keep methods take
 * phishing, blacklist and statistic events for dedup, toasts, threat reports and stats. onCreate
 * must run first, since it creates the pool and handler that later calls use; setVpnInterface
 * starts a ZwallThread per new interface, and onDestroy undoes the setup. Feature flags are
 * statics on ZVpnService: after setting one, the enable and disable methods either stop the VPN or
 * call reloadVPNSettings, which clears the native rules and resends the full set on a pool thread.
 */
package com.prinevia.zdetection.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.prinevia.zdetection.AppStrings;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZThreatReporter;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.NetworkCallback;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zlog.ZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public API of the VPN service.
 */
public class ZVpnApi {
    
    private static final String TAG = "";

    /**
     * The vpn interface.
     */
    private ParcelFileDescriptor vpnInterface = null;
    
    /**
     * The instance to the ZVpnService
     */
    final VpnService vpnService;
    
    /**
     * The handler to run task on the UI thread
     */
    private Handler handler;
    
    /**
     * The thread pool to run task in a background thread
     */
    private ExecutorService fixedThreadPool;
    
    /**
     * Keeps a list of the urls already reported
     */
    private Set<String> alreadyReported = new HashSet<>();

    /**
     * Keeps a list of the description of blacklisted hosts that have already been notified.
     */
    private Set<String> alreadyNotified = new HashSet<>();
    
    /**
     * Phishing registration
     */
    private ListenerHandle phishingRegistration;
    
    /**
     * Passed to the native side together with the file descriptor.
     */
    private boolean vpnUseSendPacketAPI = false;
    
    /**
     * The thread started for the latest interface; while it is non-null, setVpnInterface sends
     * native a shutdown command before starting a replacement.
     */
    private ZwallThread zwallThread;

    /**
     * Stores the service only; the handler, the pool and the listeners stay unset until onCreate,
     * so methods that use them without a null check, such as runPhishingCheck and
     * notifyWhitelisted, must not be called earlier.
     */
    public ZVpnApi(VpnService vpnService) {
        this.vpnService = vpnService;
    }

    /**
     * Debug trace; does nothing.
     */
    static void trace(String message, Object... args) {
    }

    /**
     * Starts the ZwallThread and sends the rules.
     */
    private class ZwallThread extends Thread {

        /**
         * Raw descriptor number from vpnInterface.getFd(); the ParcelFileDescriptor itself stays
         * in vpnInterface, and stopVpn closes it.
         */
        private final int fileDescriptor;

        private ZwallThread(int fileDescriptor) {
            this.fileDescriptor = fileDescriptor;
            trace("new ZwallThread");
        }

        @Override
        public void run() {
            trace("--> ZwallThread:run()");

            trace("\tSending the FD.");
            try {
                // generate the phishing file from the html asset
                File htmlfile = new File(vpnService.getFilesDir(), "phishing_intercept.html");
                // The page is written into the files directory before the rules go down, and that
                // directory's path is passed to sendFDbyJNI along with them.
                generatePhishingHtml("zwall/phishing_intercept.html", htmlfile.getAbsolutePath());
                ZVpnSettings settings = new ZVpnSettings(ZDetectionInternal.getAppContext());
                // Rules are built from the current ZVpnService feature flags, the same way
                // reloadVPNSettings builds them.
                JSONArray jsonCommands = settings.createJSONCommands(ZVpnService.isNetworkSinkholeEnabled, ZVpnService.isTunnelUnsecureTrafficEnabled, ZVpnService.isPhishingVpnEnabled());

                sendFDbyJNI(fileDescriptor, vpnService.getFilesDir().getAbsolutePath(), jsonCommands.toString(), vpnUseSendPacketAPI);

                trace("\tZWall Send returned. Connected: " + vpnConnection.isConnected());

            } catch (JSONException e) {
                // Any failure while building the commands or handing over the descriptor ends in
                // stopVpn, which also closes the interface and stops the service.
                trace("ZVpnApi Error creating json commands" +e);
                stopVpn();
            } catch (Exception e) {
                trace("Exception: "+e);
                stopVpn();
            }

            trace("<-- ZwallThread:run()");
        }
    }

    /**
     * Stores the new interface and, when it is non-null, starts a ZwallThread for its descriptor;
     * a null interface is only stored, so hasVpnInterface then returns false. If a thread was
     * started before, native first gets a shutdown command; a JSONException while building that
     * command is ignored and the new thread still starts.
     */
    public void setVpnInterface(ParcelFileDescriptor vpnInterface) {
        String msg = "setVpnInterface(): " +vpnInterface;
        this.vpnInterface = vpnInterface;

        if (vpnInterface != null) {
            if (zwallThread != null){
                try {
                    JSONObject command = ZVpnSettings.createShutdownJSONCommand();
                    runApiCommandbyJNI(command.toString());
                } catch (JSONException ignore) {}
            }

            this.vpnInterface = vpnInterface;
            // getFd returns the descriptor number without detaching it, so vpnInterface still owns
            // it and closes it in stopVpn.
            zwallThread = new ZwallThread(vpnInterface.getFd());
            zwallThread.start();
        }
    }

    public void setVpnUseSendPacketAPI(boolean vpnUseSendPacketAPI) {
        this.vpnUseSendPacketAPI = vpnUseSendPacketAPI;
    }

    /**
     * Tracks whether the binding made in onCreate is live; onCreate skips bindService while
     * connected is true, and only the two ServiceConnection callbacks write the flag.
     */
    private static class VpnConnection implements ServiceConnection {

        private boolean connected = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            trace("onServiceConnected()");
            this.connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            trace("onServiceDisconnected()");
            this.connected = false;
        }

        boolean isConnected() {
            return connected;
        }

    }

    /**
     * Callback shape for code that needs a ZVpnApi instance passed in.
     */
    public interface VpnRunnable {
        void run(ZVpnApi api);
    }

    @Keep
    public void notifyPhishing(String sessionKey, String urlName, boolean allowContinue) {
        String msg = "notifyPhishing(): " + urlName + " allowContinue:" + allowContinue + " filter known urls: " + ZDetectionInternal.letFilterKnownUrls;

        // an already notified url is shown again only when known urls are not filtered
        if (alreadyNotified.contains(urlName)) {
            // For example, the first call for a URL always posts; a later call for the same URL
            // returns here when letFilterKnownUrls is true and posts again when it is false.
            if (ZDetectionInternal.letFilterKnownUrls) {
                return;
            }
        } else {
            alreadyNotified.add(urlName);
        }

        // handler was created in onCreate on that thread's looper, so the task runs there and not
        // on the caller's thread.
        handler.post(new VpnApiNameTask(urlName));
    }

    /**
     * Reports a malicious URL through ZThreatReporter once per url and visited pair, and
     * sessionKey plays no part. The set only grows, so each pair is reported at most once for the
     * life of this object.
     */
    @Keep
    public void reportPhishing(String sessionKey, String urlName, boolean visited) {
        String msg = "reportPhishing(): " + urlName +" visited:" + visited;

        // For example, "a.example#true" and "a.example#false" are separate keys, so one URL can be
        // reported once with each visited value.
        String key = urlName + "#" + visited;

        if (alreadyReported.contains(key)) {
            // skip - we already reported this one
            return;
        } else {
            alreadyReported.add(key);
        }

        if (visited){
            new ZThreatReporter().maliciousUrlOpened(urlName);
        } else {
            new ZThreatReporter().maliciousUrlVisited(urlName);
        }
    }

    /**
     * Posts a sinkhole toast unless the disable stat is set or the name was notified before. The
     * stat check comes first, so names arriving while notifications are disabled are not recorded
     * and can still show a toast once later.
     */
    @Keep
    public void notifyBlacklisted(String name) {
        // do not display the toast if we already notified this one in the past
        if (ZipsStatistics.getBooleanStat("STAT_ZPROTECT_DISABLE_SINKHOLE_NOTIFICATIONS", false /* Default DONOT disable the notification.*/)) {
            return;
        }
        String msg = "notifyBlacklisted(): "+name;
        // alreadyNotified is shared with notifyPhishing, so a name seen there first gets no toast
        // here; the reverse suppression holds only when letFilterKnownUrls is true.
        if (alreadyNotified.contains(name)) {
            return;
        } else {
            alreadyNotified.add(name);
        }

        handler.post(new SinkholeToastTask(this, name));
    }

    /**
     * Step 0 counts a checked URL under STAT_PHISHING_STATS_URLS, and any other step, for example
     * 3, counts under STAT_PHISHING_STATS_STEP_3. Every call also goes to the debug logger,
     * whatever the step.
     */
    @Keep
    public void increasePhishingStat(String url, int step) {
        if (step==0) {
            ZipsStatistics.incStat("STAT_PHISHING_STATS_URLS", 1L);
        } else {
            ZipsStatistics.incStat("STAT_PHISHING_STATS_STEP_" + step, 1L);
        }
        ZDetectionInternal.getDebugLogger().logPhishingStep(url, step);
    }

    /**
     * Throws any Throwable without a throws clause: the cast to the type variable T is erased, so
     * a checked exception such as JSONException passes through as is. No RuntimeException is ever
     * returned; the return type only lets callers write throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Parses a reply event and sends its verdict to native. sessionkey and url must be present, or
     * getString throws JSONException before any result is sent; eventName and requestCallback are
     * not read.
     */
    private void handlePhishingReply(String eventName, String eventDataJson, ZDeviceEventsCallback requestCallback) throws JSONException {
        JSONObject json = new JSONObject(eventDataJson);
        String sessionKey = json.getString("sessionkey");
        String originalUrl = json.getString("url");
        // An error field with any text gives a not-phishing verdict through arg$1NotifyFailed;
        // otherwise phishing must be present and boolean, or getBoolean throws.
        if (json.has("error")) {
            String error = "" + json.getString("error");
            arg$1NotifyFailed(sessionKey, originalUrl);
        } else {
            notifyPhishingCheckComplete(sessionKey, originalUrl, json.getBoolean("phishing"));
        }
    }

    private void arg$1NotifyFailed(String sessionKey, String originalUrl) {
        notifyPhishingCheckComplete(sessionKey, originalUrl, false);
    }

    /**
     * Reports the URL as not phishing with no lookup at all.
     */
    private void runPhishingCheckBody(final String sessionKey, final String url) {
        try {
            notifyPhishingCheckComplete(sessionKey, url, false);
        } catch (Exception e) {
        }
    }

    /**
     * Queues a phishing check on the pool and returns at once; the verdict reaches native later
     * through notifyPhishingCheckComplete. A remote lookup runs only when either malicious-website
     * stat is collected. The pool is used without a null check, so calls must come after onCreate
     * and before onDestroy shuts the pool down, because submit rejects tasks after shutdown.
     */
    @Keep
    public void runPhishingCheck(final String sessionKey, final String url) {
        if (ZipsStatistics.getInstance(vpnService.getApplicationContext()).getCollectStat(ThreatType.MALICIOUS_WEBSITE)
                || ZipsStatistics.getInstance(vpnService.getApplicationContext()).getCollectStat(ThreatType.MALICIOUS_WEBSITE_OPENED)) {
            fixedThreadPool.submit(new PhishingLookupTask(this, url, sessionKey));
        } else {
            // phishing urls are not collected: report the url as not phishing without a remote lookup
            fixedThreadPool.submit(() -> runPhishingCheckBody(sessionKey, url));
        }
    }

    /**
     * True when any of the three VPN features is on: phishing, network sinkhole or tunnelling of
     * unsecure traffic. The disable methods use it to choose between stopping the VPN and
     * reloading its rules.
     */
    private boolean hasFeatureEnabled() {
        String msg = "hasFeatureEnabled: P:" + ZVpnService.isPhishingVpnEnabled() + "" +
                ZVpnService.isNetworkSinkholeEnabled + "" +
                ZVpnService.isTunnelUnsecureTrafficEnabled;
        if (ZVpnService.isPhishingVpnEnabled() ||
                ZVpnService.isNetworkSinkholeEnabled ||
                ZVpnService.isTunnelUnsecureTrafficEnabled) {
            return true;
        }
        return false;
    }

    /**
     * onCreate passes this instance to bindService and onDestroy passes it to unbindService;
     * unbinding needs the same connection object that was bound.
     */
    final VpnConnection vpnConnection = new VpnConnection();

    /**
     * Sets up everything later calls rely on: the self-binding, a pool of four threads, the
     * running flag, the handler, the network and locale listeners and the phishing reply listener.
     * It then announces the start through ZDeviceEvents. A RuntimeException from bindService is
     * caught, so setup continues without the binding.
     */
    public void onCreate() {
        if (!vpnConnection.isConnected()) {
            try {
                Intent svc = new Intent(vpnService.getApplicationContext(), ZVpnService.class);
                vpnService.bindService(svc, vpnConnection, Context.BIND_WAIVE_PRIORITY);
            } catch (RuntimeException e) {
                String msg = "\tException: " + e;
            }
        }

        // Four workers bound how many phishing checks and settings reloads run at the same time;
        // further tasks wait in the pool's queue.
        fixedThreadPool = Executors.newFixedThreadPool(4);

        ZVpnService.setIsRunning(true);

        // get a handle to the UI thread handler
        handler  = new Handler();

        ZDetectionInternal.onVpnStarted();
        // The callback turns each connect and disconnect into a WIFI_CHANGE command to native;
        // onDestroy removes it.
        ZDetectionInternal.addNetworkCallback(callback);

        vpnService.registerReceiver(mLangReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        // The handle is kept so onDestroy can unlisten; the listener object is given this
        // instance.
        phishingRegistration = ZDeviceEvents.getInstance().listen("com.prinevia.zphish.reply", new VpnDeviceEventListener(this));

        // This is the same event that reloadVPNSettings submits after resending the rules.
        ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.started");
    }

    /**
     * Connect and disconnect both just send a WIFI_CHANGE command; the name and wifiOrCellular
     * arguments only feed trace.
     */
    private final NetworkCallback callback = new NetworkCallback() {
        @Override
        public void onConnect(String name, boolean wifiOrCellular) {
            trace("onConnect():"+name);
            notifyVpnWifiChangeIfRunning();
        }
        @Override
        public void onDisconnect(String name) {
            trace("onDisconnect():"+name);
            notifyVpnWifiChangeIfRunning();
        }
    };

    /**
     * Clears the running flags, closes the tun interface and stops the service. A failure while
     * closing is swallowed, so stopSelf still runs.
     */
    public void stopVpn() {
        ZVpnService.setIsRunning(false);
        ZDetectionInternal.onVpnStopped();
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (Exception e) {
            String msg = "ZVpnApi Error stopping zVPN: "+e;
        }

        vpnService.stopSelf();
    }

    public boolean hasVpnInterface() {
        return vpnInterface!=null;
    }
    
    /**
     * Logs the revocation as a debug event, then goes through the same stop path as any other
     * stop.
     */
    public void onRevoke() {
        ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "VPN Revoked");

        stopVpn();
    }
    
    /**
     * Tears down the onCreate setup in a fixed order: unbind, announce the stop, drop the reply
     * listener, tell native to shut down, clear the running flags, shut down the pool, then remove
     * the locale and network listeners. Failures while unbinding and removing listeners are
     * ignored so the remaining steps still run.
     */
    public void onDestroy() {
        // unbinding fails when the service was never bound
        try {
            vpnService.unbindService(vpnConnection);
        } catch (Exception e) {}

        // send device event to notify that the VPN stopped
        ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.stopped");

        if (phishingRegistration!=null) {
            ZDeviceEvents.getInstance().unlisten(phishingRegistration);
        }

        // Shutdown is sent even when no ZwallThread was ever started; only a JSONException while
        // building the command is caught.
        try {
            JSONObject command = ZVpnSettings.createShutdownJSONCommand();
            runApiCommandbyJNI(command.toString());
        } catch (JSONException e) {
        }

        ZVpnService.setIsRunning(false);
        ZDetectionInternal.onVpnStopped();

        // shutdown lets queued checks and reloads finish but accepts no new tasks.
        fixedThreadPool.shutdown();

        try {
            vpnService.unregisterReceiver(mLangReceiver);
        } catch (Exception e){
        }

        try {
            ZDetectionInternal.removeNetworkCallback(callback);
        } catch (Exception e){
        }
    }

    /**
     * Writes the phishing intercept page to the output path: the page from the configuration if
     * there is one, otherwise the asset with its placeholders replaced by localized strings.
     * 
     * @param sourceHtmlPath The asset path of the source HTML.
     * @param outHtmlPath The path to output the newly created HTML file
     */
    private void generatePhishingHtml(String sourceHtmlPath, String outHtmlPath) {
        // a page from the configuration takes precedence over the asset
        if (ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) { 
            String zp_html_assetStr = ZipsStatistics.getStat("STAT_ZPROTECT_BLOCKED_HTML_PAGE");
            // A null or empty configured page falls through to the asset copy; try-with-resources
            // closes the stream before the return.
            if ((zp_html_assetStr != null) && (zp_html_assetStr.length() > 0)) {
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outHtmlPath))) {
                    out.write(zp_html_assetStr.getBytes());
                    return;
                } catch (Exception e) {
                    // fall through, let the builtin copy happen
                }
            }
        }

        // The asset is read whole into memory, its placeholders are replaced, and the result
        // overwrites any earlier content at outHtmlPath.
        InputStream inputStream = null;
        try {
            inputStream = vpnService.getAssets().open(sourceHtmlPath);
            
            OutputStream out;
            out = new BufferedOutputStream(new FileOutputStream(outHtmlPath));
            
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int nRead = 0;
                // Reads in 1024-byte chunks until read returns -1; a chunk can be shorter than
                // 1024 bytes, so only nRead bytes are copied each round.
                while((nRead = inputStream.read(bytes, 0, bytes.length)) != -1) {
                    buffer.write(bytes,0,nRead);
                }
                // Bytes are decoded here and encoded again on write with the platform default
                // charset.
                String originalHTML = new String(buffer.toByteArray());
                String phishingHtmlTitle = vpnService.getString(AppStrings.phishingHtmlTitle);
                String phishingHtmlBody = vpnService.getString(AppStrings.phishingHtmlBody);
                String phishingHtmlButtonBack = vpnService.getString(AppStrings.phishingHtmlButtonBack);
                String phishingHtmlButtonContinue = vpnService.getString(AppStrings.phishingHtmlButtonContinue);
                String phishingHtmlCheckbox = vpnService.getString(AppStrings.phishingHtmlCheckbox);
                String phishingHtmlImgShield = vpnService.getString(AppStrings.phishingHtmlImgShield);
                String updatedHtml = originalHTML;
                // Each placeholder, such as #title#, is replaced at every occurrence with the
                // string for the current locale; a placeholder absent from the asset leaves the
                // text unchanged.
                updatedHtml = updatedHtml.replace("#title#", phishingHtmlTitle);
                updatedHtml = updatedHtml.replace("#body#", phishingHtmlBody);
                updatedHtml = updatedHtml.replace("#button.back#", phishingHtmlButtonBack);
                updatedHtml = updatedHtml.replace("#button.continue#", phishingHtmlButtonContinue);
                updatedHtml = updatedHtml.replace("#checkbox#", phishingHtmlCheckbox);
                updatedHtml = updatedHtml.replace("#img.shield#", phishingHtmlImgShield);
                out.write(updatedHtml.getBytes());
             } finally {
                // The output stream is closed even when reading or replacing fails; an IOException
                // then ends the method without a result.
                out.close();
            }
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // couldn't do anything
                }
            }
        }
    }

    /**
     * Sends the result of a phishing check to the native side.
     *
     * @param sessionKey the session key of the check
     * @param urlName the checked url
     * @param res whether the url is a phishing url
     */
    final void notifyPhishingCheckComplete(String sessionKey, String urlName, boolean res) {
        String msg = "remote zphish check on " + urlName + " with key " + sessionKey + " complete. Result: " + res;

        /**
         * Send a command to the device to let it know we have classified this URL.
         */
        try {
            // The command carries Type PHISHING_CHECK_RESULT plus the session key, URL and
            // verdict. Every exception is swallowed, so callers cannot tell whether native
            // received it.
            JSONObject json = new JSONObject();
            json.put("Type", ZVpnSettings.CommandType.PHISHING_CHECK_RESULT.getValue());
            json.put("SessionKey", sessionKey);
            json.put("Url", urlName);
            json.put("IsPhishing", res);

            String result = "jni result: " + runApiCommandbyJNI(json.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Asks native for its statistics with a GET_STATS command and parses the reply. Any failure,
     * including a reply that is not a JSON object, yields an empty JSONObject rather than null.
     */
    public JSONObject getStats() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Type", ZVpnSettings.CommandType.GET_STATS.getValue());

            String result = runApiCommandbyJNI(obj.toString());
            String msg = "jni result: " + result;

            JSONObject jres = new JSONObject(result);
            return jres;
        } catch (Exception e) {
        }

        return new JSONObject();
    }

    /**
     * Tells native the network changed; if building or sending the command throws, the VPN is
     * stopped instead.
     */
    public void notifyVpnWifiChangeIfRunning() {
        try {
            JSONObject json = new JSONObject();
            json.put("Type", ZVpnSettings.CommandType.WIFI_CHANGE.getValue());

            String result = "jni result: " + runApiCommandbyJNI(json.toString());
        } catch (Exception e) {
            stopVpn();
            return;
        }
    }

    public void deviceLog(String message) {
        ZDetectionInternal.logEvent(ZLogLevel.DEBUG, message);
    }

    /**
     * Adds url, or its host when the string starts with http, to the persisted whitelist, then
     * posts a settings reload.
     */
    public void notifyWhitelisted(String url) {
        String msg = "notifyWhitelisted(): " + url;
        SharedPreferences prefs = vpnService.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
        Set<String> whitelist = prefs.getStringSet("whitelist", new HashSet<String>());
        // must make a new copy in order for it to take a put
        HashSet<String> copy = new HashSet<>(whitelist);
        if (url.startsWith("http")) {
            String host = Uri.parse(url).getHost();
            copy.add(host != null ? host : url);
        } else {
            copy.add(url);
        }

        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new set when the reload reads settings.
        prefs.edit().putStringSet("whitelist", copy).apply();

        // Posting needs the handler from onCreate; the reload itself then moves to the pool.
        handler.post(new ReloadSettingsTask(this));
    }

    /**
     * onCreate registers this receiver for locale changes and onDestroy unregisters it.
     */
    private BroadcastReceiver mLangReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updated the settings, so it can update the localized phishing html page
            reloadVPNSettings();
        }
    };

    /**
     * Delegates to VpnService.protect, so traffic on that socket bypasses the tunnel; returns
     * false when protection fails.
     */
    public boolean protect(int socket) {
        return vpnService.protect(socket);
    }

    /**
     * These are native methods of this class, so the JNI library that provides them must be loaded
     * before any of them is called.
     */
    private native boolean sendPacketNative(byte[] packet, int offset, int count);

    /**
     * Takes and returns JSON text; of the callers here, only getStats parses the result.
     */
    public native String runApiCommandbyJNI(String json);

    public native void sendFDbyJNI(int fd, String root, String rules, boolean useSendStuff);
    
    /**
     * synchronized on this instance, so concurrent callers hand packets to native one at a time.
     */
    public synchronized boolean sendPacket(byte[] packet, int offset, int count) {
        return sendPacketNative(packet, offset, count);
    }

    /**
     * Re-syncs the native rules with the current flags on a pool thread. If no feature and no
     * config is enabled, the VPN is stopped. Otherwise the intercept page is regenerated, native
     * rules are cleared, every command from ZVpnSettings is resent and the started event is
     * submitted. Before onCreate creates the pool, a call does nothing.
     */
    public void reloadVPNSettings() {
        final Runnable task = new Runnable() {

            @Override
            public void run() {
                if (!hasFeatureEnabled() && !ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
                    trace("\tNo features of the VPN are enabled. We can stop it. ");
                    ZVpnService.stopVpnIfRunning(vpnService.getApplicationContext());
                } else {
                    trace("\tSending current feature states to the native.. ");

                    File htmlfile = new File(vpnService.getFilesDir(), "phishing_intercept.html");
                    generatePhishingHtml("zwall/phishing_intercept.html", htmlfile.getAbsolutePath());

                    try {

                        trace("Reloading VPN Settings");
                        ZVpnSettings settings = new ZVpnSettings(vpnService.getApplicationContext());

                        // Clearing first means native ends up with only the commands built below,
                        // not those left from earlier loads.
                        JSONObject clearJSONCommand = ZVpnSettings.createClearJSONCommand();
                        String command = clearJSONCommand.toString();
                        trace("Sending clear command to device", "command", command);
                        String result = runApiCommandbyJNI(command);
                        trace("Command clear result","result",result);
                        
                        JSONArray jsonCommands = settings.createJSONCommands(ZVpnService.isNetworkSinkholeEnabled, ZVpnService.isTunnelUnsecureTrafficEnabled, ZVpnService.isPhishingVpnEnabled());
                        // Commands go one at a time in array order; a JSONException ends the loop
                        // and skips the rest, but the started event below is still submitted.
                        for (int i = 0; i < jsonCommands.length(); ++i) {
                            String jsonCommand = jsonCommands.getJSONObject(i).toString();
                            // send the command to the VPN
                            trace("Sending command to device", "command", jsonCommand);
                            String jsonResult = runApiCommandbyJNI(jsonCommand);
                            trace("Command result","result",jsonResult);
                        }

                    } catch (JSONException e) {
                    }

                    trace("Settings reloaded - sending event that the vpn stated to reload the rules too.");
                    ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.started");
                }
            }
        };
        if (fixedThreadPool != null) {
            fixedThreadPool.submit(task);
        }
    }

    /**
     * Acts only while phishing is on, so a repeated call causes no extra reload.
     */
    public void disablePhishing() {
        if (ZVpnService.isPhishingVpnEnabled()) {
            ZVpnService.setIsPhishingVpnEnabled(false);
            reloadVPNSettings();
        }
    }

    /**
     * Clears the sinkhole state and stops the VPN outright when nothing else is enabled and the
     * sinkhole started it. Otherwise it reloads, and reloadVPNSettings can still stop the VPN when
     * no feature and no config is enabled.
     */
    public void disableNetworkSinkhole() {
        ZVpnService.sinkholeOriginalThreatUUID = null;
        ZVpnService.isNetworkSinkholeEnabled = false;

        if (hasFeatureEnabled() == false && ZVpnService.WasStartedBySinkhole) {
            stopVpn();
        } else {
            reloadVPNSettings();
        }
    }

    /**
     * Stores the threat id, turns the sinkhole on and reloads; unlike enableTunnelUnsecureTraffic,
     * a null id is stored as given.
     */
    public void enableNetworkSinkhole(String sinkholeOriginalThreatUUID) {
        String msg = "enableNetworkSinkhole: "+sinkholeOriginalThreatUUID;

        ZVpnService.sinkholeOriginalThreatUUID = sinkholeOriginalThreatUUID;

        ZVpnService.isNetworkSinkholeEnabled = true;
        reloadVPNSettings();
    }

    /**
     * Follows the pattern of disableNetworkSinkhole, but checks whether the tunnel action started
     * the VPN.
     */
    public void disableTunnelUnsecureTraffic() {
        ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID = null;
        ZVpnService.isTunnelUnsecureTrafficEnabled = false;
        if (! hasFeatureEnabled() && ZVpnService.WasStartedByTunnelUnsecureTrafficAction) {
            stopVpn();
        } else {
            reloadVPNSettings();
        }
    }

    public void enableTunnelUnsecureTraffic(final String tunnelUnsecureTrafficOriginalThreatUUID) {
        // A null or empty id keeps the one already stored, so the flag can be turned on again
        // without losing it.
        if (!TextUtils.isEmpty(tunnelUnsecureTrafficOriginalThreatUUID)) {
            ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID = tunnelUnsecureTrafficOriginalThreatUUID;
        }

        ZVpnService.isTunnelUnsecureTrafficEnabled = true;

        reloadVPNSettings();
    }

    /**
     * Enables phishing protection. The rules are reloaded every time, so that a changed policy
     * (alert or block) reaches a VPN that already checks for phishing.
     */
    public void enablePhishing() {
        if (!ZVpnService.isPhishingVpnEnabled()){
            ZVpnService.setIsPhishingVpnEnabled( true);
        }
        reloadVPNSettings();
    }

    /**
     * Concatenating with an empty string turns a null msg into "null" before it reaches ZLog.
     */
    private static void info(String msg, Object... args) {
        ZLog.i("" + msg, args);
    }

    private static void notifyPhishingBody(String urlName) {
        ZDetectionInternal.notifyPhishingAlert(urlName);
    }

    /**
     * Package-level static forwarders to notifyPhishingBody and, below, to handlePhishingReply.
     */
    static void forwardNotifyPhishingLambda(String urlName) {
        notifyPhishingBody(urlName);
    }

    /**
     * Any Throwable from handlePhishingReply, including its checked JSONException, is rethrown
     * unchanged to the caller and is not wrapped.
     */
    static void forwardOnCreateLambda(ZVpnApi api, String eventName, String eventDataJson, ZDeviceEventsCallback requestCallback) {
        try {
            api.handlePhishingReply(eventName, eventDataJson, requestCallback);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }
}
