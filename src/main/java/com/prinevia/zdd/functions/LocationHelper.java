package com.prinevia.zdd.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.prinevia.zdd.ZDD;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zlog.ZLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device's location for the rules, from a provider's recent fix or a fresh one.
 */
public class LocationHelper extends JsonArgReader {

    private static final long DEFAULT_TIMEOUT_MS = 10000;
    private static final long DEFAULT_MAX_AGE_MS = 5 * 60 * 1000;

    public LocationHelper(Context context) {
        super(context);
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(52, new LocationRequestAdapter(this));
    }

    /**
     * [provider (default "network"), timeoutMs, maxAgeMs] → {latitude, longitude, accuracy, time,
     * provider}: the last fix when it is recent enough, otherwise one fresh fix waited for up to
     * timeoutMs (then the last fix, if any). Null without location permission or any fix.
     */
    final Object handleRequest(JSONArray args) {
        String provider = args.optString(0, LocationManager.NETWORK_PROVIDER);
        long timeout = args.optLong(1, DEFAULT_TIMEOUT_MS);
        long maxAge = args.optLong(2, DEFAULT_MAX_AGE_MS);
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ZLog.i(logTag, "No location permission");
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(provider);
        if (last != null && System.currentTimeMillis() - last.getTime() <= maxAge) {
            return toJson(last);
        }
        AtomicReference<Location> fresh = new AtomicReference<>();
        CountDownLatch received = new CountDownLatch(1);
        LocationListener listener = location -> {
            fresh.set(location);
            received.countDown();
        };
        HandlerThread thread = new HandlerThread(logTag);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        try {
            manager.requestLocationUpdates(provider, 0, 0, listener, thread.getLooper());
            received.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | RuntimeException e) {
            ZLog.w(logTag, "Location request failed: " + e);
        } finally {
            // The updates are removed on the listener's thread when the wait ends, fix or not.
            handler.post(new LocationRemovalTask(manager, listener));
            thread.quitSafely();
        }
        Location location = fresh.get() != null ? fresh.get() : last;
        return location == null ? null : toJson(location);
    }

    static void removeUpdates(LocationManager manager, LocationListener listener) {
        manager.removeUpdates(listener);
    }

    private static JSONObject toJson(Location location) {
        return JSON.put("latitude", location.getLatitude())
                .and("longitude", location.getLongitude())
                .and("accuracy", (double) location.getAccuracy())
                .and("time", location.getTime())
                .and("provider", location.getProvider())
                .asObj();
    }
}
