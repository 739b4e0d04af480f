package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Package queries over the PackageManager: installed apps, their paths, labels, dates and
 * sources. Calls without a Context use the engine's application context.
 */
public class ApkUtil {

    private static void log(String message) {
        ZLog.i("ApkUtil: " + message);
    }

    private static PackageManager getPackageManager() {
        return ZDetectionInternal.getAppContext().getPackageManager();
    }

    private static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        return packageName != null && getPackageInfo(getPackageManager(), packageName, 0) != null;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context.getPackageManager(), packageName, 0);
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** The path of the package's base APK, or null when it isn't installed. */
    public static String getApkPath(String packageName) {
        PackageInfo info = getPackageInfo(getPackageManager(), packageName, 0);
        return info == null || info.applicationInfo == null ? null : info.applicationInfo.sourceDir;
    }

    /** The app's label, or null when it isn't installed. */
    public static String getApkLabel(String packageName) {
        PackageManager pm = getPackageManager();
        PackageInfo info = getPackageInfo(pm, packageName, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        CharSequence label = pm.getApplicationLabel(info.applicationInfo);
        return label == null ? null : label.toString();
    }

    /** The organisation (or else the common name) of the package's signing certificate. */
    public static String getDeveloperName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context.getPackageManager(), packageName, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        try {
            Signature signature = info.signatures[0];
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            String name = null;
            for (String part : cert.getSubjectX500Principal().getName().split(",")) {
                if (part.startsWith("O=")) {
                    return part.substring(2);
                }
                if (part.startsWith("CN=")) {
                    name = part.substring(3);
                }
            }
            return name;
        } catch (Exception e) {
            log("getDeveloperName: " + e);
            return null;
        }
    }

    /** The packages that have a launcher activity, system apps only when asked for. */
    public static List<String> getAllLaunchablePackages(Context context, boolean includeSystemApps) {
        List<String> packages = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packages.contains(packageName) && (includeSystemApps || !isSystemApp(context, packageName))) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    /** When the package was installed or last updated, in epoch milliseconds; 0 when unknown. */
    public static long getInstallUpdateDate(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context.getPackageManager(), packageName, 0);
        return info == null ? 0 : Math.max(info.firstInstallTime, info.lastUpdateTime);
    }

    /** The packages installed or updated after the given time. */
    public static List<String> getAppsInstalledAfter(Context context, long time) {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (Math.max(info.firstInstallTime, info.lastUpdateTime) > time) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    public static String getPackageVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context.getPackageManager(), packageName, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * The package that installed packageName, or "" when none is recorded (a sideloaded app).
     */
    public static String getInstallerSource(Context context, String packageName) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            return installer == null ? "" : installer;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isInDownloadDirectory(String path) {
        return path != null && path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    public static boolean isInDataDirectory(String path) {
        return path != null && path.startsWith(Environment.getDataDirectory().getPath());
    }
}
