package com.prinevia.zdd;

/**
 * Receives the rules engine's forensic log lines (ZDD.onForensicLog).
 */
public interface LogCallback {
    void log(String tag, String line);
}
