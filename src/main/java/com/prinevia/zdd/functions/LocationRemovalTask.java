package com.prinevia.zdd.functions;

import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Runnable form of LocationHelper.removeUpdates for this manager and listener pair, both fixed at
 * construction.
 */
class LocationRemovalTask implements Runnable {
    private final LocationManager manager;
    private final LocationListener listener;

    public LocationRemovalTask(LocationManager m, LocationListener l) {
        manager = m;
        listener = l;
    }

    @Override
    public void run() {
        LocationHelper.removeUpdates(manager, listener);
    }
}
