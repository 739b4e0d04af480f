package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

/**
 * Runs the app-risk whitelist refresh after a new black/white list was downloaded.
 */
class WhitelistUpdateTask implements Runnable {
    private final Context context;

    WhitelistUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        FileDownloadedHandler.refreshWhitelist(context);
    }
}
