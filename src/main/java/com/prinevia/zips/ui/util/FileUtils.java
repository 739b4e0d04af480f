package com.prinevia.zips.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prinevia.zips.ZipsApp;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for APK files on the device's storage.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a file. Returns whether it is gone.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = file.delete() || !file.exists();
        ZLog.d("FileUtils", "deleteFile", file.getAbsolutePath(), deleted);
        return deleted;
    }

    /**
     * Searches a folder tree for APK files of the given package.
     */
    public static Iterable<File> findPackageFiles(File root, String packageName) {
        List<File> found = new ArrayList<>();
        if (packageName != null) {
            collect(root, packageName, ZipsApp.getInstance().getPackageManager(), found);
        }
        return found;
    }

    private static void collect(File dir, String packageName, PackageManager pm, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, packageName, pm, found);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (info != null && packageName.equals(info.packageName)) {
                    found.add(file);
                }
            }
        }
    }
}
