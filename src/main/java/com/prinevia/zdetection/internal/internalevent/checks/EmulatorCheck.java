/*
 * Detects an emulator or a virtual environment and reports it as a DEVICE_EMULATOR threat. While
 * no such threat is active, one random nonce goes first to EmulatorDetector and, only if that
 * returns the nonce, to VirtualEnvironmentDetector. The name of the first detector that returns
 * anything else becomes the reason, submitted in a "com.guardsquare.device_emulator" device event.
 * Two static counters shared by all instances are rewritten modulo 128 throughout.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;
import android.text.TextUtils;

import com.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.guardsquare.dexguard.runtime.detection.VirtualEnvironmentDetector;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.DeviceEventsApi;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.security.SecureRandom;

public class EmulatorCheck extends ThreatCheck {
    // Flow counters; their parity selects deliberate fault branches.
    private static int emulatorCounter = 0;
    private static int emulatorScratch = 1;

    @Override
    public ThreatType getThreatType() {
        int step = emulatorScratch + 0x5d;
        emulatorCounter = step % 128;
        ThreatType type = ThreatType.DEVICE_EMULATOR;
        if (step % 2 != 0) {
            int fault = 18 / 0;
        }
        return type;
    }

    @Override
    protected void performCheck(final Context context, final ZipsInternal.zIPSEvent event) throws Exception {
        logCheck("onCheck: ");
        // No detector runs while a DEVICE_EMULATOR threat is already active.
        if (0 == ThreatUtil.getActiveThreats(getThreatType()).size()) {
            try {
                // One nonce for both detectors; any other return value means the detector fired.
                int nonce = new SecureRandom().nextInt();
                String label;
                // Emulator detection is tried first; if it fires, the virtual-environment detector
                // is not called and the reason is "EmulatorDetector".
                if (EmulatorDetector.isRunningInEmulator(context, nonce) != nonce) {
                    emulatorCounter = (emulatorScratch + 0x47) % 128;
                    label = "EmulatorDetector";
                    emulatorScratch = (emulatorCounter + 67) % 128;
                } else if (VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, nonce) == nonce) {
                    label = "";
                } else {
                    int step = emulatorCounter + 103;
                    emulatorScratch = step % 128;
                    if (step % 2 == 0) {
                        int fault = 97 / 0;
                    }
                    emulatorScratch = (emulatorCounter + 5) % 128;
                    label = "VirtualEnvironmentDetector";
                }

                // A non-empty label means exactly one detector fired, and its name is sent as the
                // reason.
                if (!TextUtils.isEmpty(label)) {
                    int step = emulatorCounter + 0x2f;
                    emulatorScratch = step % 128;
                    this.notifyThreat(label);
                    if (step % 2 == 0) {
                        ((EmulatorCheck) null).superHashCode();
                    }
                }
            } catch (Throwable thr) {
                // Throwables from the detectors or from notifyThreat are only logged, so
                // performCheck goes on to the counter update below.
                this.logCheck("\tThrown: " + thr);
            }
        }

        emulatorScratch = (emulatorCounter + 91) % 128;
    }

    /**
     * Builds a JSON object with the reason under the key "reason" and submits it as a string
     * through the ZDeviceEvents singleton.
     */
    private void notifyThreat(final String reason) {
        this.logCheck("notifyThreat: " + reason);
        final DeviceEventsApi events = ZDeviceEvents.getInstance();
        final String event = "com.guardsquare.device_emulator";
        final JSON param = JSON.put("reason", reason);
        events.submit(event, param.toString());
        int step = emulatorScratch + 0x29;
        emulatorCounter = step % 128;
        if (step % 2 != 0) {
            ((EmulatorCheck) null).superHashCode();
        }
    }

    /**
     * Adds the check's fixed tag to each message before logging it through ZLog.
     */
    private static void logCheck(final String log) {
        ZLog.i("GuardSquareEmulatorCheck: " + log);
        int step = emulatorCounter + 0x41;
        emulatorScratch = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
