/*
 * Checks the running app for tampering when no APP_TAMPERING threat is already active. It draws
 * one random nonce and asks the hook detector, then the debug-key detector, then the certificate
 * checker, and stops at the first one that signals a problem. notifyThreat sends that detector's
 * name as the reason in a device event. Every log line goes through logCheck with a fixed prefix,
 * and two static counters shared by all instances are rewritten modulo 128 along the way.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;
import android.text.TextUtils;

import com.guardsquare.dexguard.runtime.detection.CertificateChecker;
import com.guardsquare.dexguard.runtime.detection.DebugDetector;
import com.guardsquare.dexguard.runtime.detection.HookDetector;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.DeviceEventsApi;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.security.SecureRandom;

public class AppTamperingCheck extends ThreatCheck {
    // Flow counters; their parity selects deliberate fault branches.
    private static int tamperCounter = 0;
    private static int tamperScratch = 1;

    @Override
    public ThreatType getThreatType() {
        tamperScratch = (tamperCounter + 43) % 128;
        ThreatType type = ThreatType.APP_TAMPERING;
        tamperCounter = (tamperScratch + 0x59) % 128;
        return type;
    }

    @Override
    protected void performCheck(final Context context, final ZipsInternal.zIPSEvent event) throws Exception {
        tamperScratch = (tamperCounter + 83) % 128;
        logCheck("onCheck: ");
        // The detectors run only while no APP_TAMPERING threat is active, so a tampering that is
        // already known is not submitted again on every event.
        if (0 == ThreatUtil.getActiveThreats(getThreatType()).size()) {
            try {
                // One nonce for all detectors; any other return value means the detector fired.
                int nonce = new SecureRandom().nextInt();
                String label;
                // The else-if chain short-circuits: once a detector fires, the later ones are not
                // called, so at most one reason is reported per check.
                if (HookDetector.isApplicationHooked(context, nonce) != nonce) {
                    label = "HookDetector";
                    tamperCounter = (tamperScratch + 19) % 128;
                } else if (DebugDetector.isSignedWithDebugKey(context, nonce) != nonce) {
                    tamperScratch = (tamperCounter + 0xb) % 128;
                    label = "DebugDetector - debug key";
                } else if (CertificateChecker.checkCertificate(context, nonce) == nonce) {
                    label = "";
                } else {
                    int step = tamperScratch + 51;
                    tamperCounter = step % 128;
                    if (step % 2 != 0) {
                        int length = ((Object[]) null).length;
                    }
                    tamperCounter = (tamperScratch + 3) % 128;
                    label = "CertificateChecker";
                }

                // An empty label means all three detectors returned the nonce, and nothing is
                // submitted.
                if (!TextUtils.isEmpty(label)) {
                    tamperCounter = (tamperScratch + 49) % 128;
                    this.notifyThreat(label);
                }
                tamperScratch = (tamperCounter + 0x71) % 128;
            } catch (Throwable thr) {
                // Catches anything thrown by the detectors or by notifyThreat, so such a failure
                // is logged rather than propagated.
                this.logCheck("\tThrown: " + thr);
            }
        }

        int step = tamperCounter + 0x23;
        tamperScratch = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Submits the event "com.guardsquare.app_tampering" with a payload built by JSON.put under the
     * key "reason"; for a hooked app the reason is "HookDetector".
     */
    private void notifyThreat(final String reason) {
        this.logCheck("notifyThreat: " + reason);
        final DeviceEventsApi events = ZDeviceEvents.getInstance();
        final String event = "com.guardsquare.app_tampering";
        final JSON param = JSON.put("reason", reason);
        events.submit(event, param.toString());
        int step = tamperCounter + 1;
        tamperScratch = step % 128;
        if (step % 2 == 0) {
            ((AppTamperingCheck) null).superHashCode();
        }
    }

    /**
     * Adds the check's fixed tag to each message before logging it through ZLog.
     */
    private static void logCheck(final String log) {
        ZLog.i("GuardSquareAppTamperingCheck: " + log);
        tamperScratch = (tamperCounter + 65) % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
