package com.prinevia.zdetection.internal;

import com.prinevia.zdd.ZddCallback;

/**
 * Passes the rules engine's forensic log lines to DynamicDetectionManager.logScanEventForRule.
 */
class DetectionLogListener implements ZddCallback {
    static final DetectionLogListener instance = new DetectionLogListener();

    @Override
    public void log(String tag, String line) {
        DynamicDetectionManager.logScanEventForRule(tag, line);
    }
}
