/*
 * Maps a numeric threat type to a default severity and logs each step of the decision. The
 * constructor passes the number and a true flag to the ThreatResponseEntry superclass.
 * getDefaultSeverity then switches on the inherited threatType field and returns one of four
 * severities.
 */
package com.prinevia.zdetection;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zlog.ZLog;

public class ThreatSeverityResolver extends ThreatResponseEntry {
    private static final String TAG = "a";

    ThreatSeverityResolver(Integer num) {
        super(num, true);
    }

    /**
     * Every log line from this class goes through here with the tag prefix, at ZLog's info level.
     */
    private static void logMessage(String str) {
        ZLog.i(TAG + ": " + str);
    }

    @Override
    protected ThreatSeverity getDefaultSeverity() {
        logMessage("getDefaultSeverity()");
        // Numbers are grouped by the severity they return, not by their order. Any number not
        // listed falls to the default and also gets HIDDEN, so only the LOW, IMPORTANT and
        // CRITICAL groups change the outcome. For example, 4 returns CRITICAL, while 8, which
        // appears in no case, returns HIDDEN.
        switch (this.threatType) {
            case 66:
            case 67:
            case 80:
            case 70:
            case 76:
            case 0:
            case 2:
            case 20:
            case 1:
            case 19:
            case 3:
            case 9:
                logMessage("\tLOW");
                return ThreatSeverity.LOW;
            case 18:
            case 6:
            case 7:
            case 10:
            case 25:
            case 29:
            case 32:
            case 44:
            case 84:
            case 47:
            case 50:
            case 49:
            case 51:
            case 89:
            case 78:
            case 79:
            case 71:
                logMessage("\tIMPORTANT");
                return ThreatSeverity.IMPORTANT;
            case 4:
            case 11:
            case 72:
            case 73:
            case 12:
            case 13:
            case 14:
            case 26:
            case 30:
            case 31:
            case 27:
            case 37:
            case 35:
            case 34:
            case 39:
            case 40:
            case 57:
            case 58:
            case 56:
            case 55:
                logMessage("\tCRITICAL");
                return ThreatSeverity.CRITICAL;
            case 61:
            case 16:
            case 15:
            case 17:
            case 23:
            case 36:
            case 38:
            case 62:
            case 63:
            case 64:
            case 69:
            case 5:
            case 21:
            case 60:
            case 45:
            case 24:
            case 22:
            case 28:
            case 41:
            case 43:
            case 65:
            case 48:
            case 93:
            case 54:
                logMessage("\tHIDDEN");
                return ThreatSeverity.HIDDEN;
            // This log text differs from the explicit HIDDEN group, so the log shows when a type
            // matched no case, even though the returned severity is the same.
            default:
                logMessage("\tNo explicit default Severity set. Using HIDDEN.");
                return ThreatSeverity.HIDDEN;
        }
    }
}
