package com.prinevia.zdetection.internal;

/**
 * When run, logs the active rules after a rules update (com.prinevia.rules.updated).
 */
class CleanupRunnable implements Runnable {
    private final DynamicDetectionManager manager;

    public CleanupRunnable(DynamicDetectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.logActiveRules();
    }
}
