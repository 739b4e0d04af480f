package com.prinevia.zdetection.vulntests;

import android.content.Context;
import android.content.Intent;

/**
 * One package broadcast, handled on the receiver's executor.
 */
class PackageAddedTask implements Runnable {
    private final PackageAddedReceiver receiver;
    private final Context context;
    private final Intent intent;

    PackageAddedTask(PackageAddedReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.dispatchIntent(context, intent);
    }
}
