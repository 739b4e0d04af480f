/*
 * Stand-in for the Samsung Knox SDK's MobileThreatDefense (not served by any registry). Package
 * rules must carry Samsung's signature, which can't be checked here, so every rule file is
 * refused (-1) and no rules are ever set; without rules nothing may be read, so the readers give
 * nothing back.
 */
package com.samsung.android.knox.mtd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileThreatDefense {

    private static final int RULES_REFUSED = -1;

    public MobileThreatDefense(Context context) {
    }

    public boolean hasPackageRules() {
        return false;
    }

    public int setPackageRules(String signedRules) {
        return RULES_REFUSED;
    }

    public String procReader(String path) {
        return null;
    }

    public String processProcReader(String path, int pid) {
        return null;
    }

    public List<Integer> getProcessId(String processName) {
        return new ArrayList<>();
    }
}
