/*
 * States posted through SubscriptionEvents for subscription loading, access level and activation
 * outcomes.
 */
package com.prinevia.zips.subscription;

public enum SubscriptionState2 {
    IDLE,
    SUBSCRIBED_BASIC,
    SUBSCRIBED_PREMIUM,
    EXPIRED,
    TRIAL,
    LOADING,
    INVALID,
    NOT_SUPPORTED,
    CANCELLING,
    PURCHASING,
    SHOW_INTRO,
    COULDNT_LOAD,
    ACTIVATION_FAILED,
    ACTIVATION_EXPIRED,
    DEACTIVATION_FAILED,
    SUBSCRIBER_FAILED
}
