package com.prinevia.zdetection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The callers the engine accepts: this app and the installed packages signed with the same
 * certificate. The list is read on first use and again on {@link #refresh(Context)}, which the
 * package receiver calls when apps come and go.
 */
public class SignatureWhitelist {
    public static final SignatureWhitelist instance = new SignatureWhitelist();

    private Set<String> allowedPackages;

    private static void log(String message) {
        ZLog.i("SignatureWhitelist: " + message);
    }

    public synchronized void refresh(Context context) {
        Set<String> allowed = new HashSet<>();
        PackageManager pm = context.getPackageManager();
        allowed.add(context.getPackageName());
        try {
            Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
                if (own != null && info.signatures != null && Arrays.equals(own, info.signatures)) {
                    allowed.add(info.packageName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("\tException: " + e);
        }
        log("refresh: " + allowed.size() + " packages");
        allowedPackages = allowed;
    }

    private synchronized Set<String> getAllowedPackages() {
        if (allowedPackages == null) {
            refresh(ZDetectionInternal.getAppContext());
        }
        return allowedPackages;
    }

    public boolean isPackageAllowed(String packageName) {
        return getAllowedPackages().contains(packageName);
    }

    public boolean isUidAllowed(int uid) {
        String[] packages = ZDetectionInternal.getAppContext().getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String packageName : packages) {
                if (isPackageAllowed(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
