/*
 * Turns a cloud detection response command into a suspected-APK threat event and then acknowledges
 * the command. Only a MALICIOUS_APP response can raise a threat. It is skipped when the package is
 * not installed or already has an active APK_SUSPECTED threat. Otherwise the response's file,
 * hash, risk, flags and matches are copied into a host-attack record, the highest-scoring match
 * supplies the threat name, and the event is sent through notifyZipsEvent. Each return path calls
 * acknowledge once, which sends a command-executed ack carrying the command id.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

public class ZblbResponseHandler implements ZipsCommandHandler {

    /**
     * Returns the command name this handler answers to.
     */
    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_ZBLB_RESPONSE;
    }

    @Override
    public void handle(Context context, ZipsZcloud.zIPSCommand command, String commandId) {
        ZipsZcloud.zCommandZBLBResponse response = command.getZblbResponse();
        log("handle(): " + response.getType());
        // This builder carries only the command id and is wrapped into the outgoing event inside
        // acknowledge.
        Zcloud.zEventCommandExecuted.Builder eventCommand = Zcloud.zEventCommandExecuted.newBuilder();
        eventCommand.setCommandId(commandId);
        // Any other detection type raises nothing and goes straight to the acknowledgement at the
        // end.
        if (response.getType() == ZipsZcloud.zCommandZBLBResponse.DetectionType.MALICIOUS_APP) {
            String packageName = response.getPackage();
            log("\tPackage: " + packageName);
            // An uninstalled package raises no threat, but the command is still acknowledged
            // before returning.
            if (!ApkUtil.isPackageInstalled(packageName)) {
                log("\tThe package (" + packageName + ") is not installed. Bypassing.");
                acknowledge(eventCommand);
                return;
            }
            // An already active APK_SUSPECTED threat for the same package would make a second
            // event a duplicate, so only the acknowledgement is sent.
            boolean hasActiveThreat = ThreatUtil.getActiveAppThreat(packageName, ThreatType.APK_SUSPECTED) != null;
            if (hasActiveThreat) {
                log("\tThere is an active threat for this package already. Bypassing.");
                acknowledge(eventCommand);
                return;
            }
            ZipsZcloud.zEventThreatDetected.Builder ipsThreat = ZipsZcloud.zEventThreatDetected.newBuilder();
            ipsThreat.setType(ZipsZcloud.threat_type.APK_SUSPECTED.ordinal());

            ZipsZcloud.zEventThreatDetected.zHostAttack.Builder hostAttack = ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder();
            hostAttack.setFilename(response.getFilename());
            hostAttack.setFileHash(response.getFilehash());
            // The INSTALLED category, the REMOTE source and detectedLocally false mark this as a
            // verdict from the response about an app already on the device.
            hostAttack.setMalwareScanCategory(ZipsZcloud.ScanCategory.INSTALLED);
            hostAttack.setMalwareRiskScale(response.getMalwareRiskScale());
            String ident = response.getAppName();
            hostAttack.setProcess(ident);
            hostAttack.setDetectedLocally(false);
            hostAttack.setApplication(response.getPackage());
            hostAttack.setMalwareDetectionSource(ZipsZcloud.MalwareSource.REMOTE);
            hostAttack.setIsBlacklisted(response.getIsBlacklisted());
            hostAttack.setIsMalicious(response.getIsMalicious());
            hostAttack.setMalwareRiskScale(response.getMalwareRiskScale());
            // The name stays empty when there are no matches or no score is above 0, because best
            // starts at 0 and only a strictly greater score replaces it. For example, scores 0.4,
            // 0.9, 0.9 pick the second match, since the tied third is not greater.
            String threat_name = "";
            if (response.getMatchesCount() > 0) {
                //find the major threat
                float best = 0;
                // Every match is copied into the host attack whatever its score. Only the choice
                // of threat name depends on the comparison.
                for (int i = 0; i < response.getMatchesCount(); i++) {
                    ZipsZcloud.zCommandZBLBResponse.Match match = response.getMatches(i);
                    ZipsZcloud.zEventThreatDetected.zHostAttack.zMalwareMatch newMatch = ZipsZcloud.zEventThreatDetected.zHostAttack.zMalwareMatch.newBuilder().setName(match.getName()).setScore(match.getScore()).build();
                    hostAttack.addMalwareMatches(newMatch);
                    if (match.getScore() > best) {
                        best = match.getScore();
                        threat_name = match.getName();
                    }
                }
            }
            hostAttack.setMalwareThreatName(threat_name);
            ipsThreat.setType(ZipsZcloud.threat_type.APK_SUSPECTED.ordinal());
            // The installer source is looked up on the device from the package name, not taken
            // from the response.
            ipsThreat.setInstallerSource(ApkUtil.getInstallerSource(context, packageName));
            ipsThreat.setHostAttack(hostAttack);
            ipsThreat.setCogitoIsMalware(0);
            ipsThreat.setCogitoAttributes("");
            ipsThreat.setMalwareDetectionType(ZipsZcloud.zEventThreatDetected.malware_detector_type.GMS);
            ZipsZcloud.zEventThreatDetected event = ipsThreat.build();
            ZipsZcloud.zIPSEvent.Builder evt = ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(event);
            // The threat event is sent before the command is acknowledged below.
            com.prinevia.zips.Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, evt.build());

        }
        acknowledge(eventCommand);
    }

    /**
     * Logs at info level with a fixed prefix so this handler's lines can be picked out.
     */
    private static void log(String log) {
        ZLog.i("ZBLBResponse: " + log);
    }

    // The acknowledgement goes out as a wrapped zEvent, as every other command's does.
    private static void acknowledge(Zcloud.zEventCommandExecuted.Builder eventCommand) {
        // The header marks the event as a generic EVENT_COMMAND_QUEUE_ITEM_EXECUTED_ACK. The
        // caller's builder is built here as part of the general event, so callers only set the
        // command id.
        Zcloud.zEventHeader header = Zcloud.zEventHeader.newBuilder().setType(Zcloud.event_type.GENERIC_EVENT).setGenericEvent(Zcloud.generic_event_names.EVENT_COMMAND_QUEUE_ITEM_EXECUTED_ACK).build();
        com.prinevia.zips.Zcloud.notifyEventObj(Zcloud.zEvent.newBuilder().setHeader(header).setGeneralEvent(Zcloud.zGeneralEvent.newBuilder().setCmdExe(eventCommand)).build());
    }
}
