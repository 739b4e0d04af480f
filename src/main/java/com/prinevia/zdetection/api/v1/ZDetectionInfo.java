package com.prinevia.zdetection.api.v1;

/**
 * Read-only view of the engine's detailed state.
 */
public interface ZDetectionInfo {
}
