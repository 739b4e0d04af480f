package com.prinevia.zdetection.internal;

import com.prinevia.zips.Zcloud;
import com.prinevia.zlog.ZLog;

/**
 * Asks the cloud for the commands waiting for this device.
 */
final class PushTokenNotifier {

    private PushTokenNotifier() {
    }

    /**
     * The zcloud library syncs with the cloud, which hands back the queued commands through
     * Zcloud.cloudCommand.
     */
    static void notifyCommandPush(String url) {
        ZLog.i("PushTokenNotifier: command poll " + url);
        Zcloud.sendSync();
    }
}
