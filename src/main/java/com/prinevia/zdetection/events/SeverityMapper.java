/*
 * Translates a protobuf severity into the API's ThreatSeverity, matching CRITICAL, IMPORTANT and
 * LOW by name.
 */
package com.prinevia.zdetection.events;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zips.zcloud.ZipsZcloud;

public class SeverityMapper {
    public static ThreatSeverity toThreatSeverity (final ZipsZcloud.severity_type severityType) {
        ThreatSeverity severity;
        switch (severityType) {
            case CRITICAL :
                severity = ThreatSeverity.CRITICAL;
                break;
            case IMPORTANT:
                severity = ThreatSeverity.IMPORTANT;
                break;
            case LOW:
                severity = ThreatSeverity.LOW;
                break;
            // HIDDEN and any other constant map to HIDDEN; a null argument throws
            // NullPointerException at the switch.
            case HIDDEN:
            default:
                severity = ThreatSeverity.HIDDEN;
                break;

        }
        return severity;
    }
}
