/*
 * Handles the internal send-mitigate-threat event. getEventName reports which event this handler
 * answers. handleEvent turns the event's numeric threat type into a ThreatType, looks up the
 * active threats of that type through ThreatUtil, and marks each one mitigated. The static seed
 * and step counters are shared by every method and every instance of the class.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.util.Iterator;

public class MitigateThreatCommand implements ZipsEventHandler {

    // Control-flow state counters
    private static int seed = 0;
    /**
     * step starts at 1. Every later update sets seed or step from the other plus a constant,
     * modulo 128, so both stay within 0..127.
     */
    private static int step = (seed + 1) % 128;

    private static void log(String msg) {
        ZLog.i("SendMitigateThreatCommand: " + msg);
        step = (seed + 93) % 128;
        if ((step % 2 == 0 ? (char) 1 : (char) 0) == 1) {
            Object nothing = null;
            int hash = nothing.hashCode();
        }
    }

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        step = (seed + 73) % 128;
        ZipsInternal.zips_event_names eventName;
        // Both branches assign the same event constant, so the name returned does not depend on
        // the counters.
        if ((step % 2 == 0 ? (char) 1 : (char) 0) == 1) {
            eventName = ZipsInternal.zips_event_names.EVENT_SEND_MITIGATE_THREAT;
            Object arr[] = null;
            int i = arr.hashCode();
        } else {
            eventName = ZipsInternal.zips_event_names.EVENT_SEND_MITIGATE_THREAT;
        }
        step = (seed + 73) % 128;
        if ((step % 2 == 0 ? (char) 31 : (char) 25) == 31) {
            Object arr[] = null;
            int i = arr.hashCode();
        }
        return eventName;
    }

    @Override
    public void handleEvent(Context applicationContext, ZipsInternal.zIPSEvent event, String fullEvent) throws Exception {
        log("handle:" + fullEvent);

        // The action carries the threat type as a number. It is cast to int before ThreatType maps
        // it to an enum value.
        ThreatType type = ThreatType.getThreatType((int) event.getActionSendMitigateThreat().getThreatType());

        // Only threats still active for this type are visited. If none are active, the loop body
        // never runs and nothing is mitigated or logged per threat.
        Iterator<Threat> activeThreats = ThreatUtil.getActiveThreats(type).iterator();

        step = (seed + 33) % 128;
        while (activeThreats.hasNext()) {
            Threat threat = activeThreats.next();
            log("\tMitigating: " + threat.getThreatType() + "=" + threat.getThreatUUID());
            // Marking a threat mitigated uses the application context passed into handleEvent.
            threat.setMitigated(applicationContext);
            seed = (step + 121) % 128;
        }
        seed = (step + 69) % 128;
        if ((seed % 2 != 0 ? 'B' : '<') != '<') {
            Object nothing = null;
            int hash = nothing.hashCode();
        }
    }
}
