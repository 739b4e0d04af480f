package com.prinevia.zdetection.internal;

/**
 * When run, reports the threat the rules engine found (com.prinevia.zdd.onThreat).
 */
class RuleResultEventTask implements Runnable {
    private final DynamicDetectionManager manager;
    private final String payload;

    public RuleResultEventTask(DynamicDetectionManager manager, String payload) {
        this.manager = manager;
        this.payload = payload;
    }

    @Override
    public void run() {
        manager.handleDynamicThreatCallback(payload);
    }
}
