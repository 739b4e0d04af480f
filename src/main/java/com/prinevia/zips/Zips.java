/*
 * Declares the native detection routines and provides two Java callbacks, validateProcess and
 * validateUser. These report as 1 or 0 whether SignatureWhitelist allows a package name or a UID.
 */
package com.prinevia.zips;

import com.prinevia.zdetection.SignatureWhitelist;
import com.prinevia.zlog.ZLog;

public class Zips {

    static {
        // Runs when the class is first initialised, so it precedes any call to the native methods
        // below.
        Zcloud.no_op_load();
    }

    public static native boolean runPhishingScan(String url);

    public static native long getDeviceCounter(int type);

    public static native long getNetworkCounter(int type);

    public static native long getAppsCounter(int type);

    public static native boolean shouldCollect(int type, int severity);

    public static native int isDetectionRunning();

    public static native void setProvisioning(boolean isProvisioning);

    public static native int isAppTampered();

    public static native void checkDeviceIntegrity(boolean isRooted);

    public static native void reportAppTampering(String manifestFileName, String error);

    public static native void startDetection();

    public static native void stopDetection();

    public static native void setEntitlements(String anEntitlements);

    public static native void addScannedAppCount(int appCount);

    public static native boolean isNetworkWhitelisted(String bssid, String ssidName, int networkType);

    public static int validateProcess(String process) {
        boolean isSafe = SignatureWhitelist.instance.isPackageAllowed(process);
        ZLog.i("validatingProcess", "process", process, "isSafe", isSafe);
        if (isSafe) {
            // The answer is an int rather than a boolean: 1 for an allowed package name, 0 for
            // anything else.
            return 1;
        }
        {
            return 0;
        }
    }

    public static int validateUser(int uid) {
        boolean isSafe = false;
        try {
            isSafe = SignatureWhitelist.instance.isUidAllowed(uid);
            ZLog.i("validatingUser", "uid", uid, "isSafe", isSafe);
        } catch (Throwable t) {
            ZLog.i("validatingUser", "uid", uid, "exception", t);
        }
        if (isSafe) {
            return 1;
        }
        {
            return 0;
        }
    }
}
