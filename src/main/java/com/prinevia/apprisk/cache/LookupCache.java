/*
 * Caches AppRisk lookups per key across three tiers: a static map shared by all instances, a
 * static LruList sized 100, and serialized files named key + ".lookup" in the app's files
 * directory. Opening an instance searches the map, then the LRU, then the file, and keeps the hit
 * as its current risk. Saving sends risks for packages that are not installed and have no active
 * APK_SUSPECTED threat to the LRU; every other risk goes to the map and, if no file exists yet, to
 * disk. Deleting removes the key from all three tiers.
 */
package com.prinevia.apprisk.cache;

import android.content.Context;

import com.prinevia.apprisk.AppRiskImpl;
import com.prinevia.apprisk.lru.LruList;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.apprisk.AppRisk;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class LookupCache {
    // Flow counters; their parity guards branches that deliberately throw.
    private static int primaryCounter;
    private static int secondaryCounter = 1;
    /**
     * Keyed by cacheKey and shared across instances; entries are added by file hits and by saves
     * that skip the LRU, and removed only by delete or clear.
     */
    private static final HashMap<String, AppRisk> installedCache = new HashMap<>();
    /**
     * Holds risks of packages that save found not installed and not flagged.
     */
    private static final LruList lruCache = new LruList(100);
    private Context context;
    private final String cacheKey;
    private AppRisk risk;

    static {
        int counter = primaryCounter;
        int next = (counter ^ 0x1b) + ((counter & 0x1b) << 1);
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * The lookup order is map, then LRU, then file; when all three miss, risk stays null and
     * getRisk returns null.
     */
    private LookupCache(Context context, String str) {
        log("LookupCache: " + str);
        this.context = context;
        this.cacheKey = str;
        if (installedCache.containsKey(str)) {
            log("\tFound in installed cache.");
            this.risk = installedCache.get(str);
            return;
        }
        if (lruCache.contains(str)) {
            log("\tFound in non_installed cache.");
            // An LRU hit is neither promoted into installedCache nor written to disk.
            this.risk = (AppRisk) lruCache.get(str);
        } else {
            AppRiskImpl appRiskImpl = readFileCache(str);
            this.risk = appRiskImpl;
            if (appRiskImpl != null) {
                // A file hit is promoted into the map so that later opens for the same key skip
                // disk reads.
                installedCache.put(str, appRiskImpl);
                log("\tFound in file cache.");
                return;
            }
            log("\tNo cache for this app.");
        }
    }

    public static LookupCache open(Context context, String str) {
        LookupCache lookupCache = new LookupCache(context, str);
        int counter = primaryCounter;
        int next = (counter ^ 0x37) + ((counter & 0x37) << 1);
        secondaryCounter = next % 128;
        if (next % 2 != 0) {
            return lookupCache;
        }
        throw new ArithmeticException("/ by zero");
    }

    private static void log(String str) {
        ZLog.i("LookupCache: " + str);
        secondaryCounter = (primaryCounter + 97) % 128;
    }

    /**
     * Returns null when the file is absent or cannot be read or cast; the existence check uses
     * cacheFile, whose path matches the name openFileInput resolves in the files directory.
     */
    private AppRiskImpl readFileCache(String str) {
        log("readInstalledCache: " + str);
        if (cacheFile().exists()) {
            log("\tFile exists: " + cacheFile().getPath());
            AppRiskImpl appRiskImpl;
            try {
                FileInputStream openFileInput = this.context.openFileInput(str + ".lookup");
                ObjectInputStream objectInputStream = new ObjectInputStream(openFileInput);
                appRiskImpl = (AppRiskImpl) objectInputStream.readObject();
                objectInputStream.close();
                openFileInput.close();
                log("\tFound cached version.");
            } catch (Exception e) {
                log("\tException: " + e);
                // A corrupt or incompatible file, including one whose object fails the AppRiskImpl
                // cast, is removed, so the next lookup misses instead of failing again.
                cacheFile().delete();
                return null;
            }
            secondaryCounter = (primaryCounter + 64 - 1) % 128;
            return appRiskImpl;
        }
        log("\tNot in file cache.");
        primaryCounter = (secondaryCounter + 39) % 128;
        return null;
    }

    private void writeFileCache(AppRisk appRisk) {
        log("saveInstalledCache: " + this.cacheKey);
        try {
            // MODE_PRIVATE overwrites an existing file. Write failures are only logged.
            FileOutputStream openFileOutput = this.context.openFileOutput(this.cacheKey + ".lookup", Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(openFileOutput);
            objectOutputStream.writeObject(appRisk);
            objectOutputStream.close();
            openFileOutput.close();
            log("\tSaved file version.");
        } catch (Exception e) {
            log("\tException: " + e);
            return;
        }
        int counter = primaryCounter;
        secondaryCounter = ((counter ^ 0x5d) + ((counter & 0x5d) << 1)) % 128;
    }

    private File cacheFile() {
        // Builds the same path that openFileInput and openFileOutput use for cacheKey + ".lookup",
        // so exists and delete act on the file those calls read and write.
        File file = new File(this.context.getFilesDir() + "/" + this.cacheKey + ".lookup");
        int counter = primaryCounter;
        secondaryCounter = ((counter ^ 0xd) + ((counter & 0xd) << 1)) % 128;
        return file;
    }

    /**
     * Only the in-memory tiers are emptied; .lookup files stay on disk, so a later open for a key
     * reloads it from its file.
     */
    public static void clear() {
        int counter = primaryCounter;
        int next = (counter ^ 0x27) + ((counter & 0x27) << 1);
        secondaryCounter = next % 128;
        if (next % 2 != 0) {
            installedCache.clear();
            lruCache.clear();
            return;
        }
        installedCache.clear();
        lruCache.clear();
        throw new ArithmeticException("/ by zero");
    }

    /**
     * Routing depends on install state: for example, an uninstalled package with no active
     * APK_SUSPECTED threat goes only to the LRU, while an installed package goes to the map and
     * possibly disk.
     */
    public void save(AppRisk appRisk) {
        log("save: " + this.cacheKey);
        boolean savedToLru = false;
        if (!ApkUtil.isPackageInstalled(appRisk.getPackageName())) {
            int counter = primaryCounter;
            int next = ((counter | 0x17) << 1) - (counter ^ 0x17);
            secondaryCounter = next % 128;
            Threat activeAppThreat = ThreatUtil.getActiveAppThreat(appRisk.getPackageName(), ThreatType.APK_SUSPECTED);
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
            if (activeAppThreat == null) {
                // A risk on this path must be an AppRiskImpl, or the cast throws
                // ClassCastException.
                AppRiskImpl appRiskImpl = (AppRiskImpl) appRisk;
                // When update returns false, the risk is added as a new LRU entry.
                if (!lruCache.update(appRiskImpl)) {
                    int step = secondaryCounter + 56 - 1;
                    primaryCounter = step % 128;
                    lruCache.add(appRiskImpl);
                    if (step % 2 != 0) {
                        throw new NullPointerException();
                    }
                }
                log("\tSaved to non_installed LRU");
                int base = secondaryCounter;
                primaryCounter = ((base ^ 0x1b) + ((base & 0x1b) << 1)) % 128;
                savedToLru = true;
            }
        }
        if (!savedToLru) {
            // The file is written only when none exists, so saving again for a key with a file
            // updates memory but leaves the older serialized risk on disk.
            if (!cacheFile().exists()) {
                int step = secondaryCounter + 11;
                primaryCounter = step % 128;
                log("\tSaved to file cache.");
                writeFileCache(appRisk);
                if (step % 2 != 0) {
                    throw new NullPointerException();
                }
            }
            log("\tSaved to installed cache.");
            installedCache.put(this.cacheKey, appRisk);
            this.risk = appRisk;
        }
        int finalStep = primaryCounter + 102 - 1;
        secondaryCounter = finalStep % 128;
        if (finalStep % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Returns true only when a file was actually deleted; removal from the map or LRU alone yields
     * false.
     */
    public boolean delete() {
        primaryCounter = (secondaryCounter + 105) % 128;
        boolean deleted;
        // Removal from the map happens first; if it found an entry, the exists check is skipped
        // and the delete is attempted regardless.
        if (installedCache.remove(this.cacheKey) != null || cacheFile().exists()) {
            File file = cacheFile();
            deleted = file.delete();
            log("delete(" + file.getPath() + "): " + deleted);
            secondaryCounter = (primaryCounter + 85) % 128;
        } else {
            deleted = false;
        }
        if (lruCache.contains(this.cacheKey)) {
            int counter = secondaryCounter;
            int next = (counter & 0x33) + (counter | 0x33);
            primaryCounter = next % 128;
            lruCache.remove(this.cacheKey);
            if (next % 2 != 0) {
                throw new NullPointerException();
            }
            secondaryCounter = (primaryCounter + 52 - 1) % 128;
        }
        // Clearing risk makes getRisk on this instance return null afterwards.
        this.risk = null;
        int counter = secondaryCounter;
        int next = (counter & 0x17) + (counter | 0x17);
        primaryCounter = next % 128;
        if (next % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return deleted;
    }

    /**
     * Returns the value captured at open, save or delete; it does not look at the caches again.
     */
    public AppRisk getRisk() {
        log("getRisk: " + this.cacheKey);
        AppRisk current = this.risk;
        int next = secondaryCounter + 52 - 1;
        primaryCounter = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        return current;
    }
}
