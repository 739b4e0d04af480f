package com.prinevia.zdetection.internal;

/**
 * When run, logs the rule run start (com.prinevia.zdd.onRuleRunStart).
 */
class DownloadEventTask implements Runnable {
    private final String payload;

    public DownloadEventTask(String payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        DynamicDetectionManager.logRuleStarted(payload);
    }
}
