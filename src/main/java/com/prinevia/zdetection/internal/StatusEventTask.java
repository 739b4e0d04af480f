package com.prinevia.zdetection.internal;

/**
 * When run, marks the threat the rules engine saw mitigated (com.prinevia.zdd.onThreatMitigated).
 */
class StatusEventTask implements Runnable {
    private final DynamicDetectionManager manager;
    private final String payload;

    public StatusEventTask(DynamicDetectionManager manager, String payload) {
        this.manager = manager;
        this.payload = payload;
    }

    @Override
    public void run() {
        manager.handleThreatMitigated(payload);
    }
}
