package com.prinevia.zdetection.internal;

/**
 * When run, reloads the monitored URLs after a run level change (com.prinevia.zdd.runlevel.changed).
 */
class StringArgRunnable implements Runnable {
    private final DynamicDetectionManager manager;
    private final String payload;

    public StringArgRunnable(DynamicDetectionManager manager, String payload) {
        this.manager = manager;
        this.payload = payload;
    }

    @Override
    public void run() {
        manager.onZddEvent(payload);
    }
}
