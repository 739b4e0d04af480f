package com.prinevia.position;

import android.content.Context;

import java.util.List;

/**
 * Device position: providers, last known position, updates and the address of a position.
 */
public abstract class ZPositionManager {
    public abstract String getBestProvider();

    public abstract ZPosition getLastKnownPosition(String provider);

    public abstract List<String> getProviders();

    public abstract ZAddress getZAddress(Context context, ZPosition position);

    public abstract void removeUpdates(ZPositionListener listener);

    public abstract void requestSingleUpdate(ZPositionListener listener);

    /**
     * Returns false when no enabled provider can be asked.
     */
    public abstract boolean requestUpdates(ZPositionListener listener, long time, float distance);
}
