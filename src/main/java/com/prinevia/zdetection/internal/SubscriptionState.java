package com.prinevia.zdetection.internal;

/**
 * The subscription state the cloud reports, as handed to the app's subscription callback.
 */
public enum SubscriptionState {
    SUBSCRIBED,
    TRIAL
}
