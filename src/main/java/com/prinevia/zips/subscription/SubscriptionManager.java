package com.prinevia.zips.subscription;

/**
 * What the app's screens ask of the subscription: its status, loaded from the backend, and its
 * activation.
 */
public abstract class SubscriptionManager {

    /** Loads the status; the result is posted as a SubscriptionState2. */
    public abstract void load();

    public abstract SubscriptionState2 getState();

    public abstract String getActivationToken();

    public abstract boolean hasPremiumAccess();

    public abstract boolean hasStatus();

    /** @return false when no subscription URL is set */
    public abstract boolean isSupported();

    public abstract boolean isReleaseBuild();

    public abstract void cancelLoad();

    public abstract void clearStatus();

    public abstract void activate();
}
