package com.prinevia.zdetection.internal;

/**
 * When run, logs the completed download (com.prinevia.zdd.download_complete).
 */
class ThreatEventTask implements Runnable {
    private final String payload;

    public ThreatEventTask(String payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        DynamicDetectionManager.logDownloaded(payload);
    }
}
