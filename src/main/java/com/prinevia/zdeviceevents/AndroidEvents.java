package com.prinevia.zdeviceevents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.prinevia.zlog.ZLog;

/**
 * Switches the forwarding of Android broadcasts as device events on and off: while enabled, a
 * ZDeviceEventsReceiver submits the action of each broadcast below to the bus.
 */
public class AndroidEvents {
    private static final String TAG = "AndroidEvents";

    private static final String[] ACTIONS = {
            Intent.ACTION_SCREEN_ON,
            Intent.ACTION_SCREEN_OFF,
            Intent.ACTION_USER_PRESENT,
            Intent.ACTION_POWER_CONNECTED,
            Intent.ACTION_POWER_DISCONNECTED,
            Intent.ACTION_AIRPLANE_MODE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_LOCALE_CHANGED,
            ConnectivityManager.CONNECTIVITY_ACTION,
            WifiManager.NETWORK_STATE_CHANGED_ACTION,
    };

    private static final String[] PACKAGE_ACTIONS = {
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_REPLACED,
    };

    private ZDeviceEventsReceiver receiver;
    private ZDeviceEventsReceiver packageReceiver;

    public synchronized void enable(Context context) {
        if (receiver != null) {
            return;
        }
        Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // Package broadcasts carry a package: URI, so they match only a filter with that scheme.
        IntentFilter packageFilter = new IntentFilter();
        for (String action : PACKAGE_ACTIONS) {
            packageFilter.addAction(action);
        }
        packageFilter.addDataScheme("package");
        receiver = register(app, filter);
        packageReceiver = register(app, packageFilter);
        ZLog.i(TAG, "Android events enabled");
    }

    public synchronized void disable(Context context) {
        if (receiver == null) {
            return;
        }
        Context app = context.getApplicationContext();
        app.unregisterReceiver(receiver);
        app.unregisterReceiver(packageReceiver);
        receiver = null;
        packageReceiver = null;
        ZLog.i(TAG, "Android events disabled");
    }

    private static ZDeviceEventsReceiver register(Context app, IntentFilter filter) {
        ZDeviceEventsReceiver r = new ZDeviceEventsReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(r, filter);
        }
        return r;
    }
}
