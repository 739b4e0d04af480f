/*
 * Stand-in for the Samsung Knox SDK's AuditLogRulesInfo (not served by any registry): the rules
 * an audit log is given.
 */
package com.samsung.android.knox.log;

public class AuditLogRulesInfo {

    private boolean kernelLogsEnabled;
    private int severityRule;

    public void setKernelLogsEnabled(boolean enabled) {
        kernelLogsEnabled = enabled;
    }

    public void setSeverityRule(int severity) {
        severityRule = severity;
    }
}
