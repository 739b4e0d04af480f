package com.prinevia.zdeviceevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

/**
 * Submits the action of each received broadcast as a device event.
 */
@Keep
public class ZDeviceEventsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        final String action;
        action = intent.getAction();
        // submit rejects a null name, so broadcasts without an action are dropped here.
        if (action == null) {
            return;
        }
        ZDeviceEvents.getInstance().submit(action);
    }
}
