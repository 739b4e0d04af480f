/*
 * Stand-in for the Samsung Knox SDK's AuditLog (not served by any registry). It keeps its rules
 * and whether it is on; it records no device events, so a dump is an empty gzip stream, after
 * which it sends DUMP_LOG_RESULT to the app as the real policy does.
 */
package com.samsung.android.knox.log;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class AuditLog {

    private static final String ACTION_DUMP_LOG_RESULT = "com.samsung.android.knox.intent.action.DUMP_LOG_RESULT";

    private final Context context;
    private volatile boolean enabled = false;
    private volatile AuditLogRulesInfo rules;

    public AuditLog(Context context) {
        this.context = context;
    }

    public boolean isAuditLogEnabled() {
        return enabled;
    }

    public boolean setAuditLogRules(AuditLogRulesInfo rules) {
        this.rules = rules;
        return true;
    }

    public boolean enableAuditLog() {
        enabled = true;
        return true;
    }

    public boolean dumpLogFile(long begin, long end, String filter, ParcelFileDescriptor descriptor) {
        try {
            GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(descriptor.getFileDescriptor()));
            // finish, not close: the descriptor stays the caller's to close
            out.finish();
            out.flush();
        } catch (IOException e) {
            return false;
        }
        context.sendBroadcast(new Intent(ACTION_DUMP_LOG_RESULT).setPackage(context.getPackageName()));
        return true;
    }
}
