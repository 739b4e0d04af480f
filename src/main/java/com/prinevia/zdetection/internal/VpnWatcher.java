/*
 * Watches Android network changes and looks for any network that uses VPN transport. Registering
 * as a network callback makes every network event post a delayed check, and each new event pushes
 * back any check still pending. A separate periodic runnable repeats the check for as long as the
 * watcher stays registered. start or enable begins both, and disable unregisters the callback,
 * clears the saved VPN and removes all pending posts. The listener fields are package-visible so
 * the check task can read them.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zlog.ZLog;

import java.util.concurrent.TimeUnit;

public class VpnWatcher extends ConnectivityManager.NetworkCallback {

    private Handler handler = null;
    /**
     * Holds the string form of the last VPN network found, and is set to empty by disable.
     */
    String currentVpn;

    public interface VpnStateListener {

        void onStateChanged(boolean vpnRunning, boolean externalVpnActive);
    }

    public interface ExternalVpnListener {

        /**
         * This callback is called when we detect an external VPN started running.
         */
        void onExternalVpnStarted();

        /**
         * This callback is called when we detect an external VPN stopped running.
         */
        void onExternalVpnStopped();
    }

    /**
     * Each network callback moves the pending check 5000 ms past the latest event.
     */
    private final long retryDelayMs = TimeUnit.SECONDS.toMillis(5);
    private final ConnectivityManager connectivityManager;
    /**
     * Stops a second registration, and ends the periodic loop because periodicCheck only reposts
     * itself while this is true.
     */
    boolean registered = false;
    /**
     * Defaults to 10000 ms, and a new value takes effect the next time periodicCheck reposts
     * itself.
     */
    private long periodicIntervalMs = TimeUnit.SECONDS.toMillis(10);

    final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {

            // disable sets registered to false before it removes posts, so a run that is already
            // queued exits without rescheduling.
            if (registered) {

                log("periodicCheck");
                checkRunnable.run();
                handler.postDelayed(periodicCheck, periodicIntervalMs);
            }
        }
    };

    void saveCurrentVpn(String str) {
        log("saveCurrentVpn: " + str);
        currentVpn = str;
    }

    void log(String str) {
        ZLog.i(("VpnWatcher[" + hashCode() + "]") + ": " + str);
    }

    final Runnable checkRunnable = new VpnCheckTask(this);
    VpnStateListener stateListener = null;
    ExternalVpnListener externalVpnListener = null;

    public VpnWatcher(Context context) {

        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The no-argument Handler binds to the Looper of the constructing thread, so all checks
        // and callbacks posted here run on that thread.
        handler = new Handler();
    }

    // Reschedules the VPN check, so that bursts of network callbacks result in one check
    private void scheduleCheck() {
        // Removing the post first collapses bursts, so three callbacks within one second give a
        // single check five seconds after the last one.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, retryDelayMs);
    }

    public void setStateListener(VpnStateListener listener) {
        stateListener = listener;
    }

    public void setExternalVpnListener(ExternalVpnListener listener) {
        externalVpnListener = listener;
    }

    public void start(long initialDelayMs) {
        // Calling this again while registered does nothing, and the new initialDelayMs is ignored.
        if (!registered && connectivityManager != null) {
            registered = true;

            NetworkRequest.Builder b = new NetworkRequest.Builder();

            /* NET_CAPABILITY_VALIDATED is available on API 23+ */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                b.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }

            b.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            connectivityManager.registerNetworkCallback(b.build(), this);
            // The first periodic check runs after initialDelayMs, and later ones run every
            // periodicIntervalMs.
            handler.postDelayed(periodicCheck, initialDelayMs);
        }
    }

    public void disable() {
        log("disable()");

        if (registered) {
            registered = false;

            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this);
            }

            saveCurrentVpn("");
            handler.removeCallbacks(periodicCheck);
            handler.removeCallbacks(checkRunnable);
        }
    }

    public void setPeriodicInterval(long intervalMs) {
        log("setPeriodicInterval: " + intervalMs);
        periodicIntervalMs = intervalMs;
    }

    public void enable() {
        log("enable()");
        // Starts with a fixed initial delay of 1000 ms before the first periodic check.
        start(1000);
    }

    public boolean detectActiveVpn() {
        // Returns true only when some network reports VPN transport; otherwise currentVpn keeps
        // its previous value.
        String activeZdVpn = findTransportNetwork();

        if (TextUtils.isEmpty(activeZdVpn)) {
            return false;
        }

        currentVpn = activeZdVpn;
        saveCurrentVpn(activeZdVpn);

        return true;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        log("onAvailable: " + network);
        scheduleCheck();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        log("onCapabilitiesChanged(): " + network);
        scheduleCheck();
    }

    @Override
    public void onLosing(Network network, int num) {
        super.onLosing(network, num);
        log("onLosing()" + network);
        scheduleCheck();
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        log("onLost");
        scheduleCheck();
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        log("onUnavailable()");
        scheduleCheck();
    }

    boolean isVpnServiceRunning() {
        return ZVpnService.isRunning();
    }

    final String findTransportNetwork() {
        // Lists every network the system currently knows, not only those matching the registered
        // request.
        Network[] arNetwork = connectivityManager.getAllNetworks();
        log("\tNetwork count: " + arNetwork.length);

        int i = 0;

        for (int x = arNetwork.length; i < x; ++i) {

            Network currentNetwork = arNetwork[i];
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(currentNetwork);

            // Capabilities can be null for a network that disappeared after it was listed, and
            // that network is skipped.
            if (caps != null) {

                // transport 4 is TRANSPORT_VPN
                if (caps.hasTransport(4)) {
                    // The first VPN network in the list wins, and its toString serves as its
                    // identifier.
                    return currentNetwork.toString();
                }
            }
        }

        // An empty string means no VPN was found, which detectActiveVpn checks with isEmpty.
        return "";
    }
}
