package com.prinevia.zdd.functions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;

import com.prinevia.zdd.ZDD;
import com.prinevia.zdeviceevents.JSON;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dumps of device and app information for the rules:
 *<ul>
 *   <li>build details, storage and memory state
 *   <li>one installed package's details, the list of installed packages
 *   <li>a system property
 *</ul>
 */
public class DumpFunctions extends JsonArgReader {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public DumpFunctions(Context context) {
        super(context);
    }

    @Override
    public void registerFunctions(ZDD zdd) {
        ZDD.registerFunction(13, new DumpHandleAdapter(this));
        ZDD.registerFunction(14, new DumpStateAdapter(this));
        ZDD.registerFunction(15, new DumpDetailsAdapter(this));
        ZDD.registerFunction(16, new TFunctionRunner(this));
        ZDD.registerFunction(17, DumpFunctionAdapter.INSTANCE);
    }

    /** A random string of lower-case letters and digits, e.g. for temporary file names. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** [] → the build: manufacturer, model, device, sdk, release, security patch, fingerprint. */
    final Object handle(JSONArray args) {
        return JSON.put("manufacturer", Build.MANUFACTURER)
                .and("model", Build.MODEL)
                .and("device", Build.DEVICE)
                .and("sdk", Build.VERSION.SDK_INT)
                .and("release", Build.VERSION.RELEASE)
                .and("security_patch", Build.VERSION.SECURITY_PATCH)
                .and("fingerprint", Build.FINGERPRINT)
                .asObj();
    }

    /** [] → storage and memory: data_free, data_total, memory_free, memory_max (bytes). */
    final Object dumpState(JSONArray args) throws Exception {
        StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
        Runtime runtime = Runtime.getRuntime();
        return new JSONObject()
                .put("data_free", stat.getAvailableBytes())
                .put("data_total", stat.getTotalBytes())
                .put("memory_free", runtime.freeMemory())
                .put("memory_max", runtime.maxMemory());
    }

    /** [package] → version_name, version_code, first_install, last_update, installer, source_dir, system. */
    final Object dumpDetails(JSONArray args) throws Exception {
        PackageManager pm = context.getPackageManager();
        String pkg = optString(args, 0);
        PackageInfo info = pm.getPackageInfo(pkg, 0);
        ApplicationInfo app = info.applicationInfo;
        return new JSONObject()
                .put("version_name", info.versionName)
                .put("version_code", info.getLongVersionCode())
                .put("first_install", info.firstInstallTime)
                .put("last_update", info.lastUpdateTime)
                .put("installer", pm.getInstallerPackageName(pkg))
                .put("source_dir", app == null ? null : app.sourceDir)
                .put("system", app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /** [] → the names of the installed packages. */
    static Object dumpRequest(DumpFunctions target, JSONArray args) {
        List<PackageInfo> packages = target.context.getPackageManager().getInstalledPackages(0);
        JSONArray names = new JSONArray();
        for (PackageInfo info : packages) {
            names.put(info.packageName);
        }
        return names;
    }

    /** [name, default] → the system property's value, or the default when it is unset. */
    static Object runDumpFunction(JSONArray args) throws Exception {
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        Method get = systemProperties.getMethod("get", String.class, String.class);
        return get.invoke(null, args.getString(0), args.optString(1, ""));
    }
}
