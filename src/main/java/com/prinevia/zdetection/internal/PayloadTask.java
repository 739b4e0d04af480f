package com.prinevia.zdetection.internal;

/**
 * When run, logs the started download (com.prinevia.zdd.download_start).
 */
class PayloadTask implements Runnable {
    private final String payload;

    public PayloadTask(String payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        DynamicDetectionManager.logDownloadStart(payload);
    }
}
