/*
 * Wraps a message so it can be posted as a task that hands it to the static handleRuleRunComplete.
 */
package com.prinevia.zdetection.internal;

class MessageRunnable implements Runnable {
    private final String message;

    public MessageRunnable(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        DynamicDetectionManager.handleRuleRunComplete(message);
    }
}
