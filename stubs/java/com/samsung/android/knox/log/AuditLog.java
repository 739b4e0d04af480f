/*
 * Stand-in for the Samsung Knox SDK's AuditLog (not served by any registry). Knox refuses its
 * calls with SecurityException while no licence is active, and the licence stand-in never
 * activates one, so every call is refused.
 */
package com.samsung.android.knox.log;

import android.os.ParcelFileDescriptor;

public class AuditLog {

    private static final String NO_LICENCE = "No active Knox licence";

    public boolean isAuditLogEnabled() {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean setAuditLogRules(AuditLogRulesInfo rules) {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean enableAuditLog() {
        throw new SecurityException(NO_LICENCE);
    }

    public boolean dumpLogFile(long begin, long end, String filter, ParcelFileDescriptor descriptor) {
        throw new SecurityException(NO_LICENCE);
    }
}
