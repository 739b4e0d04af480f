/*
 * Keeps six in-memory lists of timestamped log entries (general, scan, active-rule, rule-download,
 * rule-result and phishing), newest first, and mirrors four of them into a private
 * SharedPreferences file as JSON arrays. The constructor reloads those four lists together with
 * the saved level and limit. Each public log method adds an entry, trims the list, and for the
 * persisted lists rewrites its stored copy. Rule-result and phishing entries live only in memory
 * and are recorded only while the STAT_EXTENDED_LOGGING stat is on. All list access shares one
 * lock, and two static counters advanced by most methods decide by parity whether some paths
 * throw.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.config.Version;
import com.prinevia.zdd.XorCipher;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugLogger {
    // Control-flow counters; some of their states deliberately take a throwing path.
    private static int lastSeed = 1;
    /**
     * Both counters are reduced modulo 128 each time they are written, and each branch test reads
     * only their parity.
     */
    private static int seed;

    private List<ZLogEntry> activeRuleLogs;
    private Context context;
    /**
     * Cap for every list except scanLogs; setLogLimit keeps it within 1..1000.
     */
    private int logLimit;
    /**
     * Minimum level for logEvent; entries whose ordinal is below this level's ordinal are dropped.
     */
    private ZLogLevel logLevel;
    private List<ZLogEntry> logs;
    /**
     * Guards every list. Java monitors are reentrant, so public methods that already hold it can
     * call addEntry, trimLogs and persistLogs, which lock it again.
     */
    private final Object lock = new Object();
    private List<ZLogEntry> scanLogs = new ArrayList<>();
    private List<ZLogEntry> ruleResultLogs = new ArrayList<>();
    private List<ZLogEntry> ruleDownloadLogs = new ArrayList<>();
    /**
     * Never passed to persistLogs, so phishing entries are lost when the object is discarded.
     */
    private List<ZLogEntry> phishingLogs = new ArrayList<>();

    public DebugLogger(Context context) {
        this.logs = new ArrayList<>();
        this.activeRuleLogs = new ArrayList<>();
        this.logLevel = ZLogLevel.DEBUG;
        this.logLimit = 100;
        this.context = context;
        // Without a context nothing is loaded, and the level and limit keep the DEBUG and 100 set
        // above.
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                traceDebug("Populating debug logs.");
                // A missing key yields an empty string, which JSONArray rejects with a
                // JSONException. The empty catch then leaves the list empty, which is what happens
                // on a first run.
                JSONArray jSONArray = new JSONArray(preferences.getString("STAT_DEBUG_LOG", ""));
                if (jSONArray.length() > 0) {
                    this.logs.addAll(parseEntries(jSONArray));
                }
            } catch (Exception unused) {
            }
            // Acts only if the stored value differs from the current 100, and then trims the
            // just-loaded main list to the new cap.
            setLogLimit(preferences.getInt("STAT_DEBUG_LOG_LIMIT", 100));
            try {
                traceDebug("Populating scan logs.");
                JSONArray jSONArray2 = new JSONArray(preferences.getString("STAT_SCAN_LOG", ""));
                if (jSONArray2.length() > 0) {
                    this.scanLogs.addAll(parseEntries(jSONArray2));
                }
            } catch (Exception unused2) {
            }
            try {
                traceDebug("Populating active rule logs.");
                JSONArray jSONArray3 = new JSONArray(preferences.getString("STAT_ACTIVE_RULES_LOG", ""));
                if (jSONArray3.length() > 0) {
                    this.activeRuleLogs.addAll(parseEntries(jSONArray3));
                }
            } catch (Exception unused3) {
            }
            try {
                traceDebug("Populating download rule logs.");
                JSONArray jSONArray4 = new JSONArray(preferences.getString("STAT_DOWNLOAD_RULE_LOG", ""));
                if (jSONArray4.length() > 0) {
                    this.ruleDownloadLogs.addAll(parseEntries(jSONArray4));
                }
            } catch (Exception unused4) {
            }
            try {
                // With storage present but no saved level, WARNING replaces the DEBUG set above.
                this.logLevel = ZLogLevel.valueOf(preferences.getString("STAT_DEBUG_LOG_LEVEL", ZLogLevel.WARNING.name()));
            } catch (Exception e) {
                traceDebug("\tException: " + e);
            }
        }
    }

    /**
     * Rebuilds entries from objects holding epoch (milliseconds), logLevel (enum name) and
     * logBody, keeping the stored order. An entry whose epoch or logBody is missing throws and is
     * skipped; an unknown level becomes DEBUG.
     */
    private List<ZLogEntry> parseEntries(JSONArray jSONArray) {
        List<ZLogEntry> arrayList = new ArrayList<>();
        int i11 = lastSeed + 118 - 1;
        seed = i11 % 128;
        for (int i13 = 0; i13 < jSONArray.length(); i13++) {
            int i15 = lastSeed + 114 - 1;
            seed = i15 % 128;
            int i16 = i15 % 2;
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(i13);
                if (i16 != 0) {
                    // Odd counter: the entry is rejected through the handler below.
                    ((DebugLogger) null).superHashCode();
                }
                if (jSONObject == null) {
                    continue;
                }
                // A missing or non-numeric epoch throws here and drops this entry only.
                Date date = new Date(jSONObject.getLong("epoch"));
                ZLogLevel valueOf;
                try {
                    valueOf = ZLogLevel.valueOf(jSONObject.getString("logLevel"));
                    int i18 = seed;
                    int i22 = (i18 & 53) + (i18 | 53);
                    lastSeed = i22 % 128;
                } catch (Exception unused) {
                    valueOf = ZLogLevel.DEBUG;
                }
                // logBody is read last, so an entry without it is skipped even after its date and
                // level were parsed.
                arrayList.add(ZLogEntry.create(this.context, valueOf, date, jSONObject.getString("logBody")));
                int i23 = seed;
                int i24 = ((i23 | 19) << 1) - (i23 ^ 19);
                lastSeed = i24 % 128;
            } catch (Exception e) {
                traceDebug("\tException building logs: " + e);
            }
        }
        return arrayList;
    }

    /**
     * Stores the level by enum name, which the constructor turns back into a level with valueOf.
     */
    private void persistLogLevel() {
        int i = lastSeed;
        // The expression ((i | k) << 1) - (i ^ k) equals i + k; here it is lastSeed + 9.
        int i13 = ((i | 9) << 1) - (i ^ 9);
        seed = i13 % 128;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            int i16 = lastSeed + 39;
            seed = i16 % 128;
            SharedPreferences.Editor editor = preferences.edit();
            if (i16 % 2 != 0) {
                // On this branch the level is queued for saving before the null dereference
                // throws, so the change persists anyway.
                editor.putString("STAT_DEBUG_LOG_LEVEL", this.logLevel.name()).apply();
                ((DebugLogger) null).superHashCode();
            } else {
                editor.putString("STAT_DEBUG_LOG_LEVEL", this.logLevel.name()).apply();
            }
        }
    }

    // The message itself is not written anywhere.
    private static void traceDebug(String str) {
        // The message is discarded; only the counters move. Example: seed 102 gives 102 + 63 =
        // 165, so lastSeed becomes 37, which is odd, and the method returns.
        int i = seed;
        int i11 = ((i | 63) << 1) - (i ^ 63);
        lastSeed = i11 % 128;
        if (i11 % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Picks the storage key by reference identity, so callers must pass the field itself and not a
     * copy. Any list that matches none of the four fields is stored under STAT_DEBUG_LOG.
     */
    private void persistLogs(List<ZLogEntry> list) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            synchronized (this.lock) {
                JSONArray jSONArray = new JSONArray();
                // An entry that fails to serialize is left out of the stored array but stays in
                // memory.
                for (ZLogEntry zLogEntry : list) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("epoch", zLogEntry.getRawDate().getTime());
                        jSONObject.put("logLevel", zLogEntry.getLevel().name());
                        jSONObject.put("logBody", zLogEntry.getBody());
                        jSONArray.put(jSONObject);
                    } catch (Exception unused) {
                    }
                }
                (list == this.scanLogs ? preferences.edit().putString("STAT_SCAN_LOG", jSONArray.toString()) : list == this.activeRuleLogs ? preferences.edit().putString("STAT_ACTIVE_RULES_LOG", jSONArray.toString()) : list == this.ruleResultLogs ? preferences.edit().putString("STAT_RULE_RESULT_LOG", jSONArray.toString()) : list == this.ruleDownloadLogs ? preferences.edit().putString("STAT_DOWNLOAD_RULE_LOG", jSONArray.toString()) : preferences.edit().putString("STAT_DEBUG_LOG", jSONArray.toString())).apply();
            }
        }
    }

    /**
     * Inserting at index 0 keeps the newest entry first, so trimming from the end drops the oldest
     * entries.
     */
    private void addEntry(List<ZLogEntry> list, ZLogLevel zLogLevel, String str) {
        synchronized (this.lock) {
            list.add(0, ZLogEntry.create(this.context, zLogLevel, new Date(System.currentTimeMillis()), str));
        }
    }

    private boolean shouldLog(ZLogLevel zLogLevel) {
        traceDebug("\tLogging Level: " + this.logLevel.ordinal());
        traceDebug("\tEntry Level: " + zLogLevel.ordinal());
        // Example: with a configured level of ordinal 2, an entry of ordinal 1 is rejected and an
        // entry of ordinal 2 or above passes.
        if (zLogLevel.ordinal() < this.logLevel.ordinal()) {
            traceDebug("\tThis message is not high enough priority to log: " + zLogLevel);
            int i = lastSeed;
            int i11 = ((i | 41) << 1) - (i ^ 41);
            seed = i11 % 128;
            return false;
        }
        int i13 = lastSeed;
        int i14 = ((i13 | 123) << 1) - (i13 ^ 123);
        seed = i14 % 128;
        return true;
    }

    private void persistLogLimit() {
        int i = lastSeed;
        int i11 = (i & 97) + (i | 97);
        seed = i11 % 128;
        SharedPreferences preferences = getPreferences();
        if (i11 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (preferences != null) {
            // Read back in the constructor under the same key, with 100 as the default.
            preferences.edit().putInt("STAT_DEBUG_LOG_LIMIT", this.logLimit).apply();
            int i12 = seed + 49;
            lastSeed = i12 % 128;
        }
        int i15 = seed + 111;
        lastSeed = i15 % 128;
        if (i15 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    private void trimLogs(List<ZLogEntry> list) {
        synchronized (this.lock) {
            // Scan logs always keep up to 1000 entries regardless of logLimit.
            int i = 1000;
            if (list != this.scanLogs) {
                i = this.logLimit;
            }
            // Removes from the tail until the size fits. Example: with a limit of 100 and 101
            // entries after an add, only the oldest entry goes.
            while (list.size() > i) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * Returns null without a context, and callers then skip persistence. An odd counter throws
     * ArithmeticException before any lookup. MODE_PRIVATE keeps the file private to the app.
     */
    private SharedPreferences getPreferences() {
        int i = lastSeed;
        int i11 = ((i | 9) << 1) - (i ^ 9);
        seed = i11 % 128;
        if (i11 % 2 != 0) {
            int i12 = 8 / 0;
        }
        if (this.context == null) {
            int i13 = seed + 3;
            lastSeed = i13 % 128;
            if (i13 % 2 != 0) {
                return null;
            }
            ((DebugLogger) null).superHashCode();
            return null;
        }
        // Every stored list, the level and the limit share this one file.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("zdebug_log_2", Context.MODE_PRIVATE);
        int i16 = lastSeed + 101;
        seed = i16 % 128;
        if (i16 % 2 != 0) {
            int i14 = 42 / 0;
        }
        return sharedPreferences;
    }

    /**
     * Only the main log list is emptied, in memory and in storage. The other lists are untouched.
     */
    public void clear() {
        synchronized (this.lock) {
            this.logs.clear();
        }
        // Writes an empty JSON array under STAT_DEBUG_LOG.
        persistLogs(this.logs);
    }

    /**
     * Getters return a snapshot taken under the lock. Callers can iterate it freely, and changes
     * to it never reach the stored list; the entry objects themselves are shared.
     */
    public List<ZLogEntry> getActiveRuleLogs() {
        synchronized (this.lock) {
            return new ArrayList<>(this.activeRuleLogs);
        }
    }

    public List<ZLogEntry> getLogs() {
        synchronized (this.lock) {
            return new ArrayList<>(this.logs);
        }
    }

    public List<ZLogEntry> getPhishingLogs() {
        synchronized (this.lock) {
            return new ArrayList<>(this.phishingLogs);
        }
    }

    public List<ZLogEntry> getRuleDownloadLogs() {
        synchronized (this.lock) {
            return new ArrayList<>(this.ruleDownloadLogs);
        }
    }

    public List<ZLogEntry> getRuleResultLogs() {
        synchronized (this.lock) {
            return new ArrayList<>(this.ruleResultLogs);
        }
    }

    public List<ZLogEntry> getScanLogs() {
        synchronized (this.lock) {
            return new ArrayList<>(this.scanLogs);
        }
    }

    /**
     * No level filter applies; every active-rule event is kept, trimmed to logLimit and persisted.
     */
    public void logActiveRuleEvent(String str) {
        synchronized (this.lock) {
            addEntry(this.activeRuleLogs, ZLogLevel.DEBUG, str);
            trimLogs(this.activeRuleLogs);
            persistLogs(this.activeRuleLogs);
        }
    }

    /**
     * Begin and complete events share one list and one storage key, so they interleave in time
     * order.
     */
    public void logDownloadBeginEvent(String str) {
        synchronized (this.lock) {
            addEntry(this.ruleDownloadLogs, ZLogLevel.DEBUG, str);
            trimLogs(this.ruleDownloadLogs);
            persistLogs(this.ruleDownloadLogs);
        }
    }

    public void logDownloadCompleteEvent(String str) {
        synchronized (this.lock) {
            addEntry(this.ruleDownloadLogs, ZLogLevel.DEBUG, str);
            trimLogs(this.ruleDownloadLogs);
            persistLogs(this.ruleDownloadLogs);
        }
    }

    /**
     * The only method that applies the configured level. The check, add, trim and persist all run
     * under one lock hold, so concurrent calls cannot interleave.
     */
    public void logEvent(ZLogLevel zLogLevel, String str) {
        synchronized (this.lock) {
            if (shouldLog(zLogLevel)) {
                addEntry(this.logs, zLogLevel, str);
                trimLogs(this.logs);
                persistLogs(this.logs);
            }
        }
    }

    /**
     * The step number prefixes the text as in "3 : text". In release builds the text is encoded
     * with XorCipher before storing; entries are trimmed but never persisted.
     */
    public void logPhishingStep(String str, int i) {
        if (ZipsStatistics.getBooleanStat("STAT_EXTENDED_LOGGING", false)) {
            if (Version.IS_RELEASE_VER) {
                str = XorCipher.encode(str, "zKey");
            }
            synchronized (this.lock) {
                addEntry(this.phishingLogs, ZLogLevel.DEBUG, i + " : " + str);
                trimLogs(this.phishingLogs);
            }
        }
    }

    /**
     * Kept in memory only; nothing writes ruleResultLogs to storage.
     */
    public void logRuleBeginEvent(String str) {
        if (ZipsStatistics.getBooleanStat("STAT_EXTENDED_LOGGING", false)) {
            synchronized (this.lock) {
                addEntry(this.ruleResultLogs, ZLogLevel.DEBUG, str);
                trimLogs(this.ruleResultLogs);
            }
        }
    }

    /**
     * A non-null second argument becomes a second line of the entry, encoded in release builds; a
     * null second argument stores the first text alone.
     */
    public void logRuleResultEvent(String str, String str2) {
        if (ZipsStatistics.getBooleanStat("STAT_EXTENDED_LOGGING", false)) {
            if (Version.IS_RELEASE_VER && str2 != null) {
                str2 = XorCipher.encode(str2, "zKey");
            }
            synchronized (this.lock) {
                if (str2 == null) {
                    addEntry(this.ruleResultLogs, ZLogLevel.DEBUG, str);
                } else {
                    addEntry(this.ruleResultLogs, ZLogLevel.DEBUG, str + "\n" + str2);
                }
                trimLogs(this.ruleResultLogs);
            }
        }
    }

    /**
     * Trimmed to the fixed 1000-entry cap rather than logLimit.
     */
    public void logScanEvent(String str) {
        synchronized (this.lock) {
            addEntry(this.scanLogs, ZLogLevel.DEBUG, str);
            trimLogs(this.scanLogs);
            persistLogs(this.scanLogs);
        }
    }

    /**
     * The level is assigned and saved before either parity check, so it stays in effect even when
     * a later check throws.
     */
    public void setLogLevel(ZLogLevel zLogLevel) {
        int i = seed + 47;
        lastSeed = i % 128;
        int i11 = i % 2;
        this.logLevel = zLogLevel;
        persistLogLevel();
        if (i11 == 0) {
            int i14 = 71 / 0;
        }
        int i13 = seed + 91;
        lastSeed = i13 % 128;
        if (i13 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * An unchanged value only advances the counters. Any other value is accepted within 1..1000
     * and otherwise replaced by 100; for example 0 or 5000 both become 100.
     */
    public void setLogLimit(int i) {
        if (this.logLimit != i) {
            int i11 = lastSeed;
            int i12 = ((i11 | 125) << 1) - (i11 ^ 125);
            seed = i12 % 128;
            if (i12 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            if (i > 0 && i <= 1000) {
                int i14 = seed;
                int i15 = ((i14 | 109) << 1) - (i14 ^ 109);
                lastSeed = i15 % 128;
                this.logLimit = i;
                if (i15 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            } else {
                // Out-of-range limits fall back to the default.
                this.logLimit = 100;
                int i13 = lastSeed + 118 - 1;
                seed = i13 % 128;
            }
            // Only the main list is trimmed now; the other lists shrink to a lowered limit on
            // their next add.
            trimLogs(this.logs);
            persistLogLimit();
            int i16 = seed;
            int i17 = ((i16 | 43) << 1) - (i16 ^ 43);
            lastSeed = i17 % 128;
        }
        int i18 = seed;
        int i19 = ((i18 | 113) << 1) - (i18 ^ 113);
        lastSeed = i19 % 128;
    }

    /**
     * Returns Object's identity hash. In this class it is only invoked on a null reference, where
     * the call throws NullPointerException.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
