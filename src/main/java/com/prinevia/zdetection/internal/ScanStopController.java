package com.prinevia.zdetection.internal;

import com.prinevia.zdetection.api.v1.malware.MalwareScanController;

/**
 * Malware scan controller that stops the ongoing scan.
 */
class ScanStopController implements MalwareScanController {

    /**
     * Shared instance. The class keeps no state, so every instance behaves the same.
     */
    public static final ScanStopController INSTANCE = new ScanStopController();

    public ScanStopController() {
        //do nothing
    }

    @Override
    public void stopScan() {
        // Delegates to the static stop, so this acts on the scan globally, not per controller.
        ZDetectionInternal.stopMalwareScan();
    }
}
