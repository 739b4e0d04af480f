package com.prinevia.zips.events;

import com.prinevia.zips.subscription.SubscriptionState2;

import org.greenrobot.eventbus.EventBus;

/**
 * The subscription's messages over the app's EventBus. The state is posted sticky, so a screen
 * that registers later still gets the current one.
 */
public class SubscriptionEvents {

    private SubscriptionEvents() {
    }

    public static void postState(SubscriptionState2 state) {
        EventBus.getDefault().postSticky(state);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }
}
