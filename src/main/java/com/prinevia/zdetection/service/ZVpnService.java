package com.prinevia.zdetection.service;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.prinevia.zlog.ZLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local VPN (phishing interception, network sinkhole, tunnelling of unsecured Wi-Fi).
 * The work is done by a ZVpnApi, which gets this service's lifecycle and its tunnel interface;
 * other code reaches the running service through VpnRunnables.
 */
public class ZVpnService extends VpnService {

    static {
        // The native zwall that ZVpnApi's native methods call into.
        try {
            System.loadLibrary("zwall");
        } catch (UnsatisfiedLinkError e) {
            ZLog.e("ZVpnService: native zwall not loaded: " + e);
        }
    }

    /**
     * Work to run on the service once it is up.
     */
    public interface VpnRunnable {
        void run(ZVpnService service);
    }

    public static boolean isNetworkSinkholeEnabled = false;
    public static boolean isTunnelUnsecureTrafficEnabled = false;
    public static boolean WasStartedBySinkhole = false;
    public static boolean WasStartedByTunnelUnsecureTrafficAction = false;
    public static String sinkholeOriginalThreatUUID;
    public static String tunnelUnsecureTrafficOriginalThreatUUID;

    private static volatile boolean running = false;
    private static volatile boolean phishingVpnEnabled = false;

    /** The created service, null while there is none. */
    private static ZVpnService instance;

    /** Runnables waiting for the service to come up. */
    private static final List<VpnRunnable> pending = new ArrayList<>();

    final ZVpnApi api = new ZVpnApi(this);

    private static void log(String msg, Object... args) {
        ZLog.i("ZVpnService: " + msg, args);
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setIsRunning(boolean isRunning) {
        running = isRunning;
    }

    public static boolean isPhishingVpnEnabled() {
        return phishingVpnEnabled;
    }

    public static void setIsPhishingVpnEnabled(boolean enabled) {
        phishingVpnEnabled = enabled;
    }

    /**
     * Runs the runnable on the main thread with the service, now if it is up, otherwise once it
     * has started (a runnable already waiting is not queued twice).
     */
    public static void runOnVpnService(Context context, VpnRunnable runnable) {
        synchronized (pending) {
            if (instance == null) {
                if (!pending.contains(runnable)) {
                    pending.add(runnable);
                }
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> runIfUp(runnable));
    }

    private static void runIfUp(VpnRunnable runnable) {
        ZVpnService service;
        synchronized (pending) {
            service = instance;
            if (service == null) {
                pending.add(runnable);
                return;
            }
        }
        runnable.run(service);
    }

    /**
     * Starts the VPN and then runs the runnable on it. Without the user's consent to a VPN the
     * justification screen (when given) or the system's consent screen is shown instead, and the
     * runnable waits for the service, which a later call starts once the user has consented.
     */
    public static void enableLocalVpnAndAskPermission(Context context, VpnRunnable runnable, Intent justificationIntent) {
        runOnVpnService(context, runnable);
        Intent consent = VpnService.prepare(context);
        if (consent == null) {
            context.startService(new Intent(context, ZVpnService.class));
            return;
        }
        log("asking for the VPN consent");
        Intent ask = justificationIntent != null ? justificationIntent : consent;
        ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ask);
    }

    public static void stopVpnIfRunning(Context context) {
        if (isRunning()) {
            runOnVpnService(context, StopVpnRunnable.INSTANCE);
        }
    }

    static void forwardStopVpn(ZVpnService service) {
        service.api.stopVpn();
    }

    static void forwardWhitelistUrl(String url, ZVpnService service) {
        service.api.notifyWhitelisted(url);
    }

    static void forwardRestartVpn(ZVpnService service) {
        service.establishTunnel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        api.onCreate();
        List<VpnRunnable> waiting;
        synchronized (pending) {
            instance = this;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (VpnRunnable runnable : waiting) {
            runnable.run(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!api.hasVpnInterface()) {
            establishTunnel();
        }
        return START_STICKY;
    }

    /**
     * Builds the tunnel interface and hands it to ZVpnApi.
     */
    private void establishTunnel() {
        try {
            ParcelFileDescriptor tunnel = new Builder()
                    .setSession("zwall")
                    .addAddress(InetAddress.getByAddress(new byte[] {10, 111, (byte) 222, 1}), 32)
                    .addRoute(InetAddress.getByAddress(new byte[4]), 0)
                    .establish();
            log("tunnel: " + tunnel);
            api.setVpnInterface(tunnel);
        } catch (Exception e) {
            log("tunnel not established: " + e);
        }
    }

    @Override
    public void onRevoke() {
        api.onRevoke();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        synchronized (pending) {
            instance = null;
        }
        api.onDestroy();
        super.onDestroy();
    }

    public void reloadVPNSettings() {
        api.reloadVPNSettings();
    }

    public void enablePhishing() {
        api.enablePhishing();
    }

    public void disablePhishing() {
        api.disablePhishing();
    }

    public void enableNetworkSinkhole(String threatUUID) {
        api.enableNetworkSinkhole(threatUUID);
    }

    public void enableTunnelUnsecureTraffic(String threatUUID) {
        api.enableTunnelUnsecureTraffic(threatUUID);
    }

    public void disableTunnelUnsecureTraffic() {
        api.disableTunnelUnsecureTraffic();
    }
}
