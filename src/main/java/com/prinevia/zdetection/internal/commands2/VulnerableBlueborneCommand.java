/*
 * Tracks whether the cloud reports the device as vulnerable to BlueBorne, and acts only when that
 * status changes. handle compares the incoming flag with the one last stored in the
 * "vulnerable_bb" preferences. A change to false marks active BLUEBORNE_VULNERABLE threats as
 * mitigated, and a change to true sends a threat-detected event. The new flag is then stored
 * whether or not it changed.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;

import com.prinevia.protobuf.GeneratedMessageLite;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.Iterator;

public class VulnerableBlueborneCommand implements ZipsCommandHandler {
    private boolean readVulnerable(Context context) {
        // Defaults to false, so on first use a false report does nothing and a true report raises
        // the event.
        return context.getSharedPreferences("vulnerable_bb", Context.MODE_PRIVATE).getBoolean("vulnerable_bb", false);
    }

    private void storeVulnerable(Context context, boolean vulnerable) {
        context.getSharedPreferences("vulnerable_bb", Context.MODE_PRIVATE).edit().putBoolean("vulnerable_bb", vulnerable).apply();
    }

    private static void logBlueborne(String message, Object... args) {
        ZLog.i("VulnerableBlueBorneCommand: " + message, args);
    }

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_BLUEBORNE_VULNERABLE;
    }

    @Override
    public void handle(Context context, ZipsZcloud.zIPSCommand command, String sig) throws Exception {
        logBlueborne("handle():");
        boolean isVulnerable = command.getBlueborneVulnerable().getVulnerable();
        logBlueborne("\tisVulnerable=" + isVulnerable);
        if (readVulnerable(context) != isVulnerable) {
            if (!isVulnerable) {
                logBlueborne("\tChecking for BB threat in logs..");
                Iterator<Threat> iterator = ThreatUtil.getActiveThreats(ThreatType.BLUEBORNE_VULNERABLE).iterator();
                while (iterator.hasNext()) {
                    Threat t = iterator.next();
                    logBlueborne("\tDeleting the BlueBorne Threat from logs..");
                    t.setMitigated(context);
                }
            } else {
                // The threat type is sent as the enum's ordinal, so the value depends on the
                // declaration order of threat_type.
                GeneratedMessageLite.Builder zEvent = ZipsZcloud.zEventThreatDetected.newBuilder().setType(ZipsZcloud.threat_type.BLUEBORNE_VULNERABLE.ordinal());
                ZipsZcloud.zIPSEvent event = (ZipsZcloud.zIPSEvent) ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected((ZipsZcloud.zEventThreatDetected) zEvent.build()).build();
                Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
            }
        }
        // Runs after the actions above. If one of them throws, the old flag stays, and the next
        // command with the same value tries the change again.
        storeVulnerable(context, isVulnerable);
    }
}
