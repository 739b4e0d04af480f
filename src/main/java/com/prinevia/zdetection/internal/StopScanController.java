/*
 * Lets callers stop a malware scan through the MalwareScanController interface by stopping
 * detection as a whole; the shared instance holds no state.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zdetection.api.v1.malware.MalwareScanController;

class StopScanController implements MalwareScanController {
    public static final StopScanController instance = new StopScanController();

    public StopScanController() {}

    @Override
    public void stopScan() {
        ZDetectionInternal.stopDetection();
    }
}
