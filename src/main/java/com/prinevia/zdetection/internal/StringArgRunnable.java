package com.prinevia.zdetection.internal;

/**
 * When run, reloads the monitored URLs after a run level change (com.prinevia.zdd.runlevel.changed).
 */
class StringArgRunnable implements Runnable {
    private final DynamicDetectionManager manager;
    private final String topic;

    public StringArgRunnable(DynamicDetectionManager manager, String topic) {
        this.manager = manager;
        this.topic = topic;
    }

    @Override
    public void run() {
        manager.onZddEvent(topic);
    }
}
