/*
 * Relays each state change to DetectionWorkerManager.onCloudStateChanged, keeping the old and new
 * state in the order received and holding nothing besides the manager.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;

class DetectionStateForwarder implements DetectionStateCallback {
    private final DetectionWorkerManager manager;

    public DetectionStateForwarder(DetectionWorkerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStateChanged(DetectionState oldState, DetectionState newState) {
        manager.onCloudStateChanged(oldState, newState);
    }
}
