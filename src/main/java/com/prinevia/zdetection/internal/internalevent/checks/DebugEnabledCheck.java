/*
 * Reports a connected debugger as a DEBUG_ENABLED_APK threat. When no such threat is already
 * active, it passes a fresh random nonce to DebugDetector.isDebuggerConnected. On a mismatch it
 * logs the finding and submits a "com.guardsquare.debug_enabled_apk" device event with the
 * detector name as the reason. Two static counters shared by all instances are rewritten modulo
 * 128 on each call.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;

import com.guardsquare.dexguard.runtime.detection.DebugDetector;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.DeviceEventsApi;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.security.SecureRandom;

public class DebugEnabledCheck extends ThreatCheck {
    // Flow counters; their parity selects deliberate fault branches.
    private static int debugCounter = 0;
    private static int debugScratch = 1;

    @Override
    public ThreatType getThreatType() {
        debugCounter = (debugScratch + 0x49) % 128;
        ThreatType type = ThreatType.DEBUG_ENABLED_APK;
        int step = debugCounter + 0xf;
        debugScratch = step % 128;
        if (step % 2 == 0) {
            int fault = 4 / 0;
        }
        return type;
    }

    @Override
    protected void performCheck(final Context context, final ZipsInternal.zIPSEvent event) throws Exception {
        debugScratch = (debugCounter + 97) % 128;
        logCheck("onCheck: ");
        // Skips the detector while a DEBUG_ENABLED_APK threat is already active, so the event is
        // not submitted repeatedly.
        if (0 == ThreatUtil.getActiveThreats(getThreatType()).size()) {
            try {
                // Any return value other than the nonce means the detector fired.
                int nonce = new SecureRandom().nextInt();
                // Unlike the other checks, this detector takes only the nonce and not the Context.
                if (DebugDetector.isDebuggerConnected(nonce) != nonce) {
                    int step = debugCounter + 3;
                    debugScratch = step % 128;
                    logCheck("\tIs debuggable.");
                    this.notifyThreat("DebugDetector:isDebuggerConnected");
                    if (step % 2 == 0) {
                        ((DebugEnabledCheck) null).superHashCode();
                    }
                }
            } catch (Throwable throwable) {
                // Errors from the detector or from notifyThreat are logged and end the check
                // early, which skips the counter update after the try.
                this.logCheck("\tThrown: " + throwable);
                debugCounter = (debugScratch + 89) % 128;
                return;
            }

            debugScratch = (debugCounter + 0xd) % 128;
        }

        debugCounter = (debugScratch + 89) % 128;
    }

    private static void logCheck(final String log) {
        ZLog.i("GuardSquareDebugCheck: " + log);
        debugScratch = (debugCounter + 45) % 128;
    }

    /**
     * Wraps the reason in a JSON object under the key "reason" and submits it through the
     * ZDeviceEvents singleton; the only caller passes "DebugDetector:isDebuggerConnected".
     */
    private void notifyThreat(final String reason) {
        this.logCheck("notifyThreat: " + reason);
        final DeviceEventsApi events = ZDeviceEvents.getInstance();
        final String event = "com.guardsquare.debug_enabled_apk";
        final JSON param = JSON.put("reason", reason);
        events.submit(event, param.toString());
        debugCounter = (debugScratch + 97) % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
