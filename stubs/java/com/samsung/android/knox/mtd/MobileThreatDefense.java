/*
 * Stand-in for the Samsung Knox SDK's MobileThreatDefense (not served by any registry). Knox
 * refuses its calls with SecurityException while no licence is active, and the licence stand-in
 * never activates one, so every call is refused.
 */
package com.samsung.android.knox.mtd;

import android.content.Context;

import java.util.List;

public class MobileThreatDefense {

    private static final String NO_LICENCE = "No active Knox licence";

    public MobileThreatDefense(Context context) {
    }

    public boolean hasPackageRules() {
        throw new SecurityException(NO_LICENCE);
    }

    public int setPackageRules(String signedRules) {
        throw new SecurityException(NO_LICENCE);
    }

    public String procReader(String path) {
        throw new SecurityException(NO_LICENCE);
    }

    public String processProcReader(String path, int pid) {
        throw new SecurityException(NO_LICENCE);
    }

    public List<Integer> getProcessId(String processName) {
        throw new SecurityException(NO_LICENCE);
    }
}
