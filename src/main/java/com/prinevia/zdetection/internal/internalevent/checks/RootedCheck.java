/*
 * Reports a rooted device as a DEVICE_ROOTED threat. When no such threat is already active, it
 * passes a fresh random nonce, together with the constant 268, to RootDetector.isDeviceRooted. Any
 * other return value is logged and submitted as a "com.guardsquare.device_rooted" device event
 * with "RootDetector" as the reason. Errors raised along the way are logged and not rethrown.
 */
package com.prinevia.zdetection.internal.internalevent.checks;

import android.content.Context;

import com.guardsquare.dexguard.runtime.detection.RootDetector;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.DeviceEventsApi;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.security.SecureRandom;

public class RootedCheck extends ThreatCheck {
    // Flow counter; its parity selects deliberate fault branches.
    private static int rootCounter = 0;

    @Override
    public ThreatType getThreatType() {
        ThreatType type = ThreatType.DEVICE_ROOTED;
        if ((rootCounter + 9) % 2 == 0) {
            ((RootedCheck) null).superHashCode();
        }
        return type;
    }

    @Override
    protected void performCheck(final Context context, final ZipsInternal.zIPSEvent event) throws Exception {
        logCheck("onCheck: ");
        // Skips the detector while a DEVICE_ROOTED threat is active, so a root that is already
        // known is not reported again on every event.
        if (0 == ThreatUtil.getActiveThreats(getThreatType()).size()) {
            try {
                // Any return value other than the nonce means the detector fired.
                int nonce = new SecureRandom().nextInt();
                if (RootDetector.isDeviceRooted(context, nonce, 268) != nonce) {
                    logCheck("\tIs rooted.");
                    this.notifyThreat("RootDetector");
                }
            } catch (Throwable thr) {
                // Anything thrown by the detector or by notifyThreat is logged, and the check ends
                // without rethrowing.
                this.logCheck("\tThrown: " + thr);
                return;
            }
        }

    }

    /**
     * Sends the reason under the key "reason" in a JSON payload through the ZDeviceEvents
     * singleton.
     */
    private void notifyThreat(final String reason) {
        this.logCheck("notifyThreat: " + reason);
        final DeviceEventsApi events = ZDeviceEvents.getInstance();
        final String event = "com.guardsquare.device_rooted";
        final JSON param = JSON.put("reason", reason);
        events.submit(event, param.toString());
    }

    private static void logCheck(final String log) {
        ZLog.i("GuardSquareRootedCheck: " + log);
        if ((rootCounter + 0x7d) % 2 == 0) {
            ((RootedCheck) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
