/*
 * Stand-in for the Samsung Knox SDK's AuditLogRulesInfo (not served by any registry): the rules
 * the app gives an audit log, which the audit log stand-in refuses.
 */
package com.samsung.android.knox.log;

public class AuditLogRulesInfo {

    public void setKernelLogsEnabled(boolean enabled) {
    }

    public void setSeverityRule(int severity) {
    }
}
