/*
 * Runs a fixed set of threat checks when the vulnerability-check event arrives. The constructor
 * fills the list once. handleEvent then walks the list in insertion order, calling runCheck on
 * each check with the same context and event. Afterwards it submits a single completion device
 * event. Failures are isolated per check, so later checks still run.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.internal.internalevent.checks.AppTamperingCheck;
import com.prinevia.zdetection.internal.internalevent.checks.DebugEnabledCheck;
import com.prinevia.zdetection.internal.internalevent.checks.EmulatorCheck;
import com.prinevia.zdetection.internal.internalevent.checks.NonupgradableVulnerableOSCheck;
import com.prinevia.zdetection.internal.internalevent.checks.RootedCheck;
import com.prinevia.zdetection.internal.internalevent.checks.ThreatCheck;
import com.prinevia.zdetection.internal.internalevent.checks.UsbDebuggingCheck;
import com.prinevia.zdetection.internal.internalevent.checks.VulnerableOSCheck;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;

public class CheckVulnerabilities implements ZipsEventHandler {

    /**
     * Checks in the order they run. The list is filled only by the constructor, so every handled
     * event runs the same seven checks.
     */
    private final ArrayList<ThreatCheck> checks = new ArrayList<ThreatCheck>();

    public CheckVulnerabilities() {
        addCheck(new VulnerableOSCheck());
        addCheck(new NonupgradableVulnerableOSCheck());
        addCheck(new RootedCheck());

        addCheck(new AppTamperingCheck());

        addCheck(new DebugEnabledCheck());
        addCheck(new EmulatorCheck());
        addCheck(new UsbDebuggingCheck());
    }

    private void addCheck(ThreatCheck check) {
        checks.add(check);
    }

    private static void logMessage(String message) {
        ZLog.i("CheckVulnerabilities: " + message);
    }

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_CHECK_VULNERABILITIES;
    }

    @Override
    public void handleEvent(Context ctx, ZipsInternal.zIPSEvent event, String eventValue) {
        logMessage("handle(): thread=" + Thread.currentThread().getName());
        for (ThreatCheck check : checks) {
            logMessage(check.getThreatType() + " check()");
            try {
                check.runCheck(ctx, event);
            } catch (Throwable t) {
                ZLog.e("CheckVulnerabilities: Error while checking for vulnerability " + check.getThreatType() + ": " + t.toString());
            }
        }
        // Submitted once per handled event, after every check has either run or failed.
        ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.check_vulnerabilities");
    }
}
