/*
 * Keeps the SDK's statistics and feature flags as key-value pairs in one private SharedPreferences
 * file, reached through a lazily created singleton that holds an Android Context. The static
 * getters and setters resolve the file through getSharedPrefs, which asks obtainInstance for the
 * singleton built from ZDetectionInternal's application context. Until a context is held, which
 * getBooleanStat(Context, ...) can also supply, reads fall back to defaults and writes are only
 * logged. Per-day activity counts live under keys built from STAT_ACTIVITY_, a day number since
 * the epoch and an event name, and getActivityCounter sums a window of them. Two static counters,
 * stateCounter and stateSlot, are shared by nearly every method and advanced on each call.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.Zips;
import com.prinevia.zlog.ZLog;

import java.util.Date;
import java.util.Set;

/**
 * A single shared instance is kept; each static accessor fetches it again on every call, so a
 * context that arrives later is used from then on without any re-initialisation step.
 */
public class ZipsStatistics {

    /**
     * Keys for entries in the one file named by KEY_PREFS. The stored type of each entry is set by
     * whichever setStat overload the caller picks, and it must be read back with the matching
     * getter, since SharedPreferences throws ClassCastException when a key holds a different type.
     */
    public static final String STAT_NETWORK_STATUS = "STAT_NETWORK_STATUS";
    public static final String STAT_CERT_UPDATE_DATE = "STAT_CERT_UPDATE_DATE";
    public static final String STAT_MALWARE_UPDATE_DATE = "STAT_MALWARE_UPDATE_DATE";
    public static final String STAT_WHITELIST_DOWNLOAD_DATE = "STAT_WHITELIST_DOWNLOAD_DATE";
    public static final String STAT_TRM_DOWNLOAD_DATE = "STAT_TRM_DOWNLOAD_DATE";
    public static final String STAT_MALWARE_DATE = "STAT_MALWARE_DATE";
    public static final String STAT_MANUAL_MALWARE_DATE = "STAT_MANUAL_MALWARE_DATE";
    public static final String STAT_LOGIN_DATE = "STAT_LOGIN_DATE";
    public static final String STAT_APPRISK_SCAN_DATE = "STAT_APPRISK_SCAN_DATE";
    public static final String STAT_DETECTION_START = "STAT_DETECTION_START";
    public static final String STAT_DETECTION_STOP = "STAT_DETECTION_STOP";
    public static final String STAT_MALWARE_PERCENT = "STAT_MALWARE_PERCENT";
    public static final String STAT_MALWARE_START = "STAT_MALWARE_START";
    public static final String STAT_APPRISK_ENABLED = "STAT_APPRISK_ENABLED";
    public static final String STAT_BLUEBORNE_ENABLED = "STAT_BLUEBORNE_ENABLED";
    public static final String STAT_COGITO_ENABLED = "STAT_COGITO_ENABLED";
    public static final String STAT_COGITO_THRESHOLD = "STAT_COGITO_THRESHOLD";
    public static final String STAT_DANGERZONE_ENABLED = "STAT_DANGERZONE_ENABLED";
    public static final String STAT_VERIFY_APPS_ENABLED = "STAT_VERIFY_APPS_ENABLED";
    public static final String STAT_KNOX_ADVANCED_MTD_ENABLED = "STAT_KNOX_ADVANCED_MTD_ENABLED";
    public static final String STAT_KNOX_ADVANCED_MTD_DATA_LOSS_PREVENTION =
            "STAT_KNOX_ADVANCED_MTD_DATA_LOSS_PREVENTION";
    public static final String STAT_KNOX_ADVANCED_MTD_ENABLED_DATE =
            "STAT_KNOX_ADVANCED_MTD_ENABLED_DATE";
    public static final String STAT_CUSTOMER_NAME = "STAT_CUSTOMER_NAME";
    public static final String STAT_PRIVACY_NAME = "STAT_PRIVACY_NAME";
    public static final String STAT_PRIVACY_DOWNLOAD_DATE = "STAT_PRIVACY_DOWNLOAD_DATE";
    public static final String STAT_PRIVACY_ACCURACY = "STAT_PRIVACY_ACCURACY";

    public static final String STAT_PHISHING_URL_SHARING = "STAT_PHISHING_URL_SHARING";
    public static final String STAT_PHISHING_ACTION_BLOCK = "STAT_PHISHING_ACTION_BLOCK";
    public static final String STAT_PHISHING_BLACKLIST_INFO = "STAT_PHISHING_BLACKLIST_INFO";
    public static final String STAT_PHISHING_DB_UPDATE = "STAT_PHISHING_DB_UPDATE";
    public static final String STAT_PHISHING_DOWNLOAD_DATE = "STAT_PHISHING_DOWNLOAD_DATE";
    public static final String STAT_PHISHING_STATS_URLS = "STAT_PHISHING_STATS_URLS";
    public static final String STAT_PHISHING_FEATURE_ENABLED = "STAT_PHISHING_FEATURE_ENABLED";
    public static final String STAT_PHISHING_REMOTE_INSPECTION = "STAT_PHISHING_REMOTE_INSPECTION";
    public static final String STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS =
            "STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS";
    public static final String STAT_PHISHING_STATS_STEP_ = "STAT_PHISHING_STATS_STEP_";
    public static final String STAT_PHISHING_CLASSIFIER_ENABLED = "STAT_PHISHING_CLASSIFIER_ENABLED";
    public static final String STAT_PHISHING_LOCAL_CLASSIFIER_DETECTION =
            "STAT_PHISHING_LOCAL_CLASSIFIER_DETECTION";
    public static final String STAT_PHISHING_THRESHOLD = "STAT_PHISHING_THRESHOLD";
    public static final String STAT_PHISHING_LOCAL_VPN = "STAT_PHISHING_LOCAL_VPN";
    public static final String STAT_PHISHING_LOCAL_VPN_USER_CONTROL =
            "STAT_PHISHING_LOCAL_VPN_USER_CONTROL";

    public static final String STAT_PHISHING_REVISION_BLACKLIST = "STAT_PHISHING_REVISION_BLACKLIST";
    public static final String STAT_PHISHING_REVISION_SAFEBROWSING =
            "STAT_PHISHING_REVISION_SAFEBROWSING";
    public static final String STAT_PHISHING_REVISION_WHITELIST = "STAT_PHISHING_REVISION_WHITELIST";


    public static final String STAT_CURRENT_ACCEPTOR = "STAT_CURRENT_ACCEPTOR";
    public static final String STAT_REFERRER_ACCEPTOR = "STAT_REFERRER_ACCEPTOR";

    public static final String STAT_RULE_STATS = "STAT_RULE_STATS";
    public static final String STAT_BLOCK_ZBLB_SCAN = "STAT_BLOCK_ZBLB_SCAN";
    public static final String STAT_BLOCK_REMOTE_SCAN = "STAT_BLOCK_REMOTE_SCAN";
    public static final String STAT_AP_WHITELIST_UPDATE_DATE = "STAT_AP_WHITELIST_UPDATE_DATE";

    /**
     * Unlike the neighbouring keys, this stored string is lowercase and has no STAT_ prefix, so it
     * will not show up when the file is scanned for STAT_ entries.
     */
    public static final String STAT_DEFAULT_TRM_SIGNATURE = "default_trm_sig";
    public static final String STAT_ACTIVITY_ = "STAT_ACTIVITY_"; // followed by the day number and the activity type
    public static final String STAT_VPN_USER_ENABLED = "STAT_VPN_USER_ENABLED";
    public static final String STAT_VPN_IN_TRM_RESPONSE = "STAT_VPN_IN_TRM_RESPONSE";
    public static final String STAT_LOCATION_REQUIRED = "STAT_LOCATION_REQUIRED";

    public static final String STAT_WIFI_CONNECTED = "STAT_WIFI_CONNECTED";
    public static final String STAT_WIFI_DISCONNECTED = "STAT_WIFI_DISCONNECTED";
    public static final String STAT_WIFI_FORCE_DISCONNECT = "STAT_WIFI_FORCE_DISCONNECT";
    public static final String STAT_ROGUE_ACCESS_NEARBY_ENABLED = "STAT_ROGUE_ACCESS_NEARBY_ENABLED";
    public static final String STAT_ROGUE_NEARBY_WIFI_BSSID = "STAT_ROGUE_NEARBY_WIFI_BSSID";
    public static final String STAT_ROGUE_CONNECTED_WIFI_BSSID = "STAT_ROGUE_CONNECTED_WIFI_BSSID";

    public static final String STAT_ANDROID_NOT_UPDATED_ENABLED = "STAT_ANDROID_NOT_UPDATED_ENABLED";
    public static final String STAT_VULNERABLE_OS_NON_UPGRADABLE_ENABLED =
            "STAT_VULNERABLE_OS_NON_UPGRADABLE_ENABLED";

    public static final String STAT_PUSH_TOKEN = "STAT_PUSH_TOKEN";
    /**
     * The stored string ends in _V2 although the constant's name does not, so the entry appears in
     * the file under that suffixed key.
     */
    public static final String STAT_PUSH_TOKEN_REGISTERED = "STAT_PUSH_TOKEN_REGISTERED_V2";

    public static final String STAT_VPN_TUNNEL_IN_TRM_RESPONSE = "STAT_VPN_TUNNEL_IN_TRM_RESPONSE";
    public static final String STAT_VPN_JUSTIFICATION_SHOWN = "STAT_VPN_JUSTIFICATION_SHOWN";
    /**
     * Stored without the STAT_ prefix, yet kept in the same preferences file as the statistics
     * keys.
     */
    public static final String USER_VPN_TUNNEL_STATE = "USER_VPN_TUNNEL_STATE";

    public static final String STAT_EXTENDED_LOGGING = "STAT_EXTENDED_LOGGING";

    // Prefixed to a ThreatType value to store whether that category is collected
    public static final String THREAT_COLLECTION_ = "COLLECT_";

    public static final String STAT_ZPROTECT_CONFIG_ENABLED = "STAT_ZPROTECT_CONFIG_ENABLED";
    public static final String STAT_ZPROTECT_SINKHOLE_ENABLED = "STAT_ZPROTECT_SINKHOLE_ENABLED";
    public static final String STAT_ZPROTECT_DISPLAY_NAME = "STAT_ZPROTECT_DISPLAY_NAME";
    public static final String STAT_ZPROTECT_BLOCKED_HTML_PAGE = "STAT_ZPROTECT_BLOCKED_HTML_PAGE";
    public static final String STAT_ZPROTECT_PHISHING_ENABLED = "STAT_ZPROTECT_PHISHING_ENABLED";
    public static final String STAT_ZPROTECT_PHISHING_WHITELIST = "STAT_ZPROTECT_PHISHING_WHITELIST";
    public static final String STAT_ZPROTECT_PHISHING_BLACKLIST = "STAT_ZPROTECT_PHISHING_BLACKLIST";
    public static final String STAT_ZPROTECT_DISABLE_SINKHOLE_NOTIFICATIONS =
            "STAT_ZPROTECT_DISABLE_SINKHOLE_NOTIFICATIONS";

    // Counters driving the guard checks spread through this class
    private static int stateCounter = 1;
    private static int stateSlot;
    /**
     * Name of the private preferences file that getPreferences opens; changing it would leave
     * every value already written in the old file unread.
     */
    private static final String KEY_PREFS = "zcore_stats";
    /**
     * The singleton handed out by getInstance; it is replaced whenever it exists but holds a null
     * context.
     */
    private static ZipsStatistics instance = null;
    /**
     * Null when the singleton was built before a context was available; getPreferences then
     * returns null, the static readers return their defaults and the writers store nothing.
     */
    private Context context;

    static {
        // 1 & 5 is 1 and 1 | 5 is 5, so seed is 6 and stateSlot starts at 6. The counter updates
        // in this class use the forms (x ^ k) + ((x & k) << 1), ((x | k) << 1) - (x ^ k) and (x &
        // k) + (x | k), and each of these equals x + k, so each update adds a constant and the %
        // 128 keeps the result in 0..127.
        int seed = (1 & 5) + (1 | 5);
        stateSlot = seed % 128;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ZipsStatistics(Context context) {
        this.context = context;
    }

    /**
     * Looks the singleton up anew rather than caching the SharedPreferences, so a context supplied
     * later through getInstance or getBooleanStat(Context, ...) takes effect; returns null while
     * the singleton has no context.
     */
    private static SharedPreferences getSharedPrefs() {
        int step = stateSlot + 72 - 1;
        stateCounter = step % 128;
        boolean guard = step % 2 == 0;
        SharedPreferences preferences = obtainInstance().getPreferences();
        if (guard) {
            int length = ((Object[]) null).length;
        }
        return preferences;
    }

    /**
     * Adds the class tag and logs at info level through ZLog.i; many accessors pass key names and
     * values here, so those show up in the log.
     */
    private static void logMessage(String message) {
        String TAG = "ZipsStatistics: ";
        ZLog.i(TAG + message);
        int step = stateCounter + 36 - 1;
        stateSlot = step % 128;
        if (step % 2 != 0) {
            int temp = 77 / 0;
        }
    }

    /**
     * Both branches fetch the singleton with ZDetectionInternal.getAppContext(). If that context
     * is null, getInstance still returns an object, but its context is null, so getPreferences and
     * every static reader built on it fall back to defaults.
     */
    private static ZipsStatistics obtainInstance() {
        int current = stateSlot;
        int step = (current ^ 55) + ((current & 55) << 1);
        stateCounter = step % 128;
        ZipsStatistics result;
        if (step % 2 != 0) {
            result = getInstance(ZDetectionInternal.getAppContext());
        } else {
            result = getInstance(ZDetectionInternal.getAppContext());
            int length = 31 / 0;
        }
        int current2 = stateSlot;
        int step2 = ((current2 | 101) << 1) - (current2 ^ 101);
        stateCounter = step2 % 128;
        if (step2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Renders epoch milliseconds as the locale's medium date, a space, then the locale's time
     * format, both taken from the given context. Any exception thrown while building the
     * formatters or formatting gives "?" instead of a date.
     */
    public static String formatDate(Context context, long d) {
        String s;
        try {
            Date date = new Date(d);
            s = DateFormat.getMediumDateFormat(context).format(date) + " " +
                    DateFormat.getTimeFormat(context).format(date);
        } catch (Exception e) {
            String message = "Error creating date string from " + d;
            return "?";
        }
        int current = stateSlot;
        int step = (current ^ 63) + ((current & 63) << 1);
        stateCounter = step % 128;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return s;
    }

    /**
     * Reads the value as a long through getLStat, so a missing key or no context gives 0. Only
     * strictly positive values are formatted; 0 or a negative value returns an empty string.
     */
    public static String formatDateStatistic(Context context, String key) {
        int step = stateSlot + 15;
        stateCounter = step % 128;
        long l = getLStat(key);
        if (l > 0) {
            String formatted = formatDate(context, l);
            int current = stateSlot;
            int step2 = (current & 85) + (current | 85);
            stateCounter = step2 % 128;
            return formatted;
        }
        int current = stateSlot;
        int step2 = (current ^ 71) + ((current & 71) << 1);
        stateCounter = step2 % 128;
        return "";
    }

    /**
     * Sums one stored counter per day over the last dayCount days, today included.
     */
    public static long getActivityCounter(String event, int dayCount) {
        /* Going through day by day and taking the statistics
         * events that are saved in shared preferences
         */
        int step = (stateCounter + 22) - 1;
        stateSlot = step % 128;
        // Whole days since the Unix epoch in UTC, because integer division drops the part of today
        // already elapsed; 1000 * 60 * 60 * 24 is 86,400,000 and fits in an int.
        long lastTimestamp = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        int current = stateCounter;
        int step2 = (current ^ 5) + ((current & 5) << 1);
        stateSlot = step2 % 128;
        long day = 0;
        long activityCounter = 0;
        // Keys are joined with no separator: if today is day 19000, dayCount is 3 and event is
        // APP, the loop adds STAT_ACTIVITY_19000APP, STAT_ACTIVITY_18999APP and
        // STAT_ACTIVITY_18998APP. Days with no entry add 0 through getLStat, and a dayCount of 0
        // or less returns 0.
        while (day < dayCount) {
            activityCounter += getLStat(STAT_ACTIVITY_ + (lastTimestamp - day) + event);
            day++;
            int step3 = stateCounter + 72 - 1;
            stateSlot = step3 % 128;
        }
        return activityCounter;
    }

    /**
     * Shortens a count to a number with at most one decimal and a k, M, G, T, P or E suffix,
     * truncating rather than rounding.
     */
    public static String formatLong(long value) {
        int current = stateCounter;
        // Starts true and is cleared only by the check after scaling.
        boolean withFraction = true;
        int step = ((current | 73) << 1) - (current ^ 73);
        stateSlot = step % 128;
        // Negating Long.MIN_VALUE overflows back to itself, so it is formatted as -Long.MAX_VALUE
        // instead; that passes through the negative branch below and prints -9.2E.
        if (value == Long.MIN_VALUE) {
            int current2 = stateCounter;
            int step2 = (current2 & 41) + (current2 | 41);
            stateSlot = step2 % 128;
            String formatted = formatLong(-Long.MAX_VALUE);
            if (step2 % 2 != 0) {
                Object obj = null;
                obj.hashCode();
            }
            return formatted;
        }
        // A negative value formats its magnitude and prefixes a minus sign, so -1500 gives -1.5k.
        if (value < 0) {
            return "-" + formatLong(-value);
        }
        // Values under 1000 print in full with no suffix, so 999 gives 999.
        if (value < 1000) {
            int current2 = stateSlot;
            int step2 = ((current2 | 117) << 1) - (current2 ^ 117);
            stateCounter = step2 % 128;
            String plain = Long.toString(value);
            if (step2 % 2 == 0) {
                int temp = 99 / 0;
            }
            return plain;
        }
        // Each bucket sets divisor to its unit, so divisor / 10 below is a tenth of that unit. The
        // larger buckets start strictly above their unit, while the k bucket starts at exactly
        // 1000.
        long divisor = 1L;
        String suffix = "E";
        if (value > 1000000000000000000L) {
            int current2 = stateSlot;
            int step2 = ((current2 | 103) << 1) - (current2 ^ 103);
            stateCounter = step2 % 128;
            divisor = 1000000000000000000L;
            if (step2 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else if (value > 1000000000000000L) {
            int current2 = stateCounter;
            int step2 = ((current2 | 59) << 1) - (current2 ^ 59);
            stateSlot = step2 % 128;
            divisor = 1000000000000000L;
            suffix = "P";
        } else if (value > 1000000000000L) {
            divisor = 1000000000000L;
            int current2 = stateCounter;
            int step2 = (current2 ^ 111) + ((current2 & 111) << 1);
            stateSlot = step2 % 128;
            suffix = "T";
        } else if (value > 1000000000L) {
            divisor = 1000000000L;
            suffix = "G";
        } else if (value > 1000000L) {
            int current2 = stateCounter;
            int step2 = (current2 & 99) + (current2 | 99);
            stateSlot = step2 % 128;
            divisor = 1000000L;
            if (step2 % 2 != 0) {
                Object obj = null;
                obj.hashCode();
            }
            suffix = "M";
        } else if (value >= 1000L) {
            int step2 = stateSlot + 57;
            stateCounter = step2 % 128;
            divisor = 1000L;
            if (step2 % 2 == 0) {
                Object obj = null;
                obj.hashCode();
            }
            suffix = "k";
        } else {
            suffix = "";
        }
        // scaled counts tenths of the unit, truncated: 1999 with divisor 1000 gives 19, and
        // 9876543 with divisor 1000000 gives 98.
        long scaled = value / (divisor / 10L);
        // The decimal is dropped when there are three or more digits before it, or when it would
        // be zero, because scaled / 10.0 equals scaled / 10 only for multiples of 10. So 2000
        // gives 2k, 1500 gives 1.5k, 1999 gives 1.9k and 123456 (scaled 1234) gives 123k.
        if (scaled >= 100L || scaled / 10.0 == scaled / 10L) {
            int step2 = stateSlot + 59;
            stateCounter = step2 % 128;
            withFraction = false;
        }
        String result;
        if (withFraction) {
            // Double division prints through Double.toString, giving one decimal, such as 9.8 for
            // scaled 98, then the suffix: 9.8M.
            result = (scaled / 10.0) + suffix;
            int current2 = stateCounter;
            int step2 = (current2 & 81) + (current2 | 81);
            stateSlot = step2 % 128;
        } else {
            result = (scaled / 10L) + suffix;
        }
        return result;
    }

    /**
     * If the singleton has no context yet, getInstance is called with the caller's context.
     * Because getInstance then keeps that instance, the getSharedPrefs call below reuses the
     * caller's context even though obtainInstance passes the application context.
     */
    public static boolean getBooleanStat(Context context, String key, boolean defaultValue) {
        int current = stateCounter;
        int step = ((current | 45) << 1) - (current ^ 45);
        stateSlot = step % 128;
        if (obtainInstance().context == null) {
            int current2 = stateCounter;
            int step2 = ((current2 | 125) << 1) - (current2 ^ 125);
            stateSlot = step2 % 128;
            boolean guard = step2 % 2 != 0;
            getInstance(context);
            if (guard) {
                int length = ((Object[]) null).length;
            }
            int step3 = stateSlot + 43;
            stateCounter = step3 % 128;
        }
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            int current2 = stateSlot;
            int step2 = ((current2 | 77) << 1) - (current2 ^ 77);
            stateCounter = step2 % 128;
            boolean result = sharedPrefs.getBoolean(key, defaultValue);
            int current3 = stateSlot;
            int step3 = (current3 & 37) + (current3 | 37);
            stateCounter = step3 % 128;
            return result;
        }
        // Reached when neither the application context nor the caller's context was available.
        logMessage("\tContext is still null. Returning default.");
        return defaultValue;
    }

    /**
     * Same read as the overload above but with no context to fall back on; the value found is
     * logged together with its key.
     */
    public static boolean getBooleanStat(String key, boolean defaultValue) {
        int current = stateSlot;
        int step = ((current | 15) << 1) - (current ^ 15);
        stateCounter = step % 128;
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            boolean result = sharedPrefs.getBoolean(key, defaultValue);
            logMessage("getBooleanStat: " + key + "=" + result);
            int step2 = stateSlot + 35;
            stateCounter = step2 % 128;
            return result;
        }
        logMessage("\tContext is still null. Returning default.");
        int current2 = stateSlot;
        int step2 = (current2 & 83) + (current2 | 83);
        stateCounter = step2 % 128;
        return defaultValue;
    }

    /**
     * Returns f both when no context is held and when the key is absent.
     */
    public static float getFloatStat(String str, float f) {
        int current = stateCounter;
        int step = (current ^ 125) + ((current & 125) << 1);
        stateSlot = step % 128;
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            int current2 = stateSlot;
            int step2 = (current2 & 59) + (current2 | 59);
            stateCounter = step2 % 128;
            return f;
        }
        int step2 = stateCounter + 94 - 1;
        stateSlot = step2 % 128;
        float result = sharedPrefs.getFloat(str, f);
        int step3 = stateCounter + 68 - 1;
        stateSlot = step3 % 128;
        if (step3 % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        return result;
    }

    /**
     * Counts DEVICE activity entries over the last dayCount days through getActivityCounter.
     */
    public static long getDeviceScanCount(int dayCount) {
        logMessage("getDeviceScanCount(" + dayCount + ")");
        long activityCounter = getActivityCounter("DEVICE", dayCount);
        int current = stateSlot;
        int step = (current ^ 25) + ((current & 25) << 1);
        stateCounter = step % 128;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return activityCounter;
    }

    /**
     * Counts NETWORK activity entries over the last dayCount days through getActivityCounter.
     */
    public static long getNetworkScanCount(int dayCount) {
        logMessage("getNetworkScanCount(" + dayCount + ")");
        long activityCounter = getActivityCounter("NETWORK", dayCount);
        int current = stateSlot;
        int step = (current ^ 35) + ((current & 35) << 1);
        stateCounter = step % 128;
        return activityCounter;
    }

    /**
     * Returns the existing instance only if it has a context, and ignores the context passed in
     * that case. Otherwise a new instance with the given context replaces it, even when that
     * context is null, so a later call can try again with another one.
     */
    public static ZipsStatistics getInstance(Context context) {
        int step = (stateCounter + 80) - 1;
        stateSlot = step % 128;
        if (instance != null) {
            int step2 = (stateSlot + 74) - 1;
            stateCounter = step2 % 128;
            if (instance.context != null) {
                return instance;
            }
        }
        instance = new ZipsStatistics(context);
        int step3 = (stateCounter + 6) - 1;
        stateSlot = step3 % 128;
        return instance;
    }

    /**
     * A missing key and an unavailable store both give 0, which formatDateStatistic reads as no
     * date and incStat as a starting count.
     */
    public static long getLStat(String str) {
        int current = stateSlot;
        int step = (current ^ 49) + ((current & 49) << 1);
        stateCounter = step % 128;
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            int step2 = stateCounter + 74 - 1;
            stateSlot = step2 % 128;
            long result = sharedPrefs.getLong(str, 0);
            int current2 = stateCounter;
            int step3 = ((current2 | 7) << 1) - (current2 ^ 7);
            stateSlot = step3 % 128;
            return result;
        }
        logMessage("\tContext is still null. Returning default.");
        int current2 = stateSlot;
        int step2 = (current2 ^ 89) + ((current2 & 89) << 1);
        stateCounter = step2 % 128;
        return 0;
    }

    /**
     * Counts APP activity entries over the last dayCount days through getActivityCounter.
     */
    public static long getMalwareScanCount(int dayCount) {
        logMessage("getMalwareScanCount(" + dayCount + ")");
        long activityCounter = getActivityCounter("APP", dayCount);
        int current = stateSlot;
        int step = (current & 89) + (current | 89);
        stateCounter = step % 128;
        if (step % 2 == 0) {
            int temp = 90 / 0;
        }
        return activityCounter;
    }

    /**
     * Counts PHISHING activity entries over the last dayCount days through getActivityCounter.
     */
    public static long getPhishingScanCount(int dayCount) {
        logMessage("getPhishingScanCount(" + dayCount + ")");
        long activityCounter = getActivityCounter("PHISHING", dayCount);
        int current = stateCounter;
        int step = (current & 15) + (current | 15);
        stateSlot = step % 128;
        if (step % 2 != 0) {
            int temp = 71 / 0;
        }
        return activityCounter;
    }

    /**
     * Unlike the per-type counts above, adds three counters kept by Zips, each requested with 7,
     * instead of reading this class's STAT_ACTIVITY_ entries.
     */
    public static long getScanTotal() {
        int current = stateSlot;
        int step = (current & 87) + (current | 87);
        stateCounter = step % 128;
        logMessage("getScanTotal()");
        long total = Zips.getNetworkCounter(7) + Zips.getAppsCounter(7) + Zips.getDeviceCounter(7);
        int current2 = stateSlot;
        int step2 = (current2 ^ 119) + ((current2 & 119) << 1);
        stateCounter = step2 % 128;
        return total;
    }

    /**
     * Returns null both when no context is held and when the key is absent, so callers have to
     * check for null before using the set.
     */
    public static Set<String> getSetStat(String key) {
        int current = stateSlot;
        int step = (current & 121) + (current | 121);
        stateCounter = step % 128;
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            return null;
        }
        int current2 = stateSlot;
        int step2 = ((current2 | 23) << 1) - (current2 ^ 23);
        stateCounter = step2 % 128;
        Set<String> stringSet = sharedPrefs.getStringSet(key, null);
        if (step2 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        int step3 = stateCounter + 8 - 1;
        stateSlot = step3 % 128;
        return stringSet;
    }

    /**
     * Gives an empty string both for an absent key and when no context is held, so an empty stored
     * value cannot be told apart from a missing one.
     */
    public static String getStat(String str) {
        int step = stateCounter + 39;
        stateSlot = step % 128;
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            return "";
        }
        String string = sharedPrefs.getString(str, "");
        int step2 = stateCounter + 97;
        stateSlot = step2 % 128;
        if (step2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return string;
    }

    /**
     * Adds to the stored long, with a missing key counting as 0, so the first call stores the
     * increment itself. The sum is a long, so the long overload of setStat stores it; if the key
     * holds another type, getLStat throws before anything is written.
     */
    public static void incStat(String key, long increment) {
        logMessage("incStat: " + key + " value:" + increment);
        setStat(key, getLStat(key) + increment);
        int step = stateCounter + 57;
        stateSlot = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Writes with apply(), which updates the in-memory preferences at once and saves to disk in
     * the background. Without a context the value is only logged and then dropped.
     */
    public static void setBooleanStat(String str, boolean z) {
        logMessage("setBooleanStat: " + str + " value:" + z);
        SharedPreferences sharedPrefs = getSharedPrefs();
        int next;
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            int current = stateSlot;
            next = (current ^ 111) + ((current & 111) << 1);
        } else {
            int current = stateSlot;
            int step = ((current | 97) << 1) - (current ^ 97);
            stateCounter = step % 128;
            boolean guard = step % 2 == 0;
            sharedPrefs.edit().putBoolean(str, z).apply();
            if (guard) {
                int temp = 40 / 0;
            }
            int current2 = stateSlot;
            next = ((current2 | 77) << 1) - (current2 ^ 77);
        }
        stateCounter = next % 128;
        int step2 = stateCounter + 49;
        stateSlot = step2 % 128;
        if (step2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Stores a float; read it back with getFloatStat, because the other getters expect a different
     * type.
     */
    public static void setStat(String str, float f) {
        logMessage("setStat: " + str + " value:" + f);
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            int current = stateSlot;
            int step = (current ^ 13) + ((current & 13) << 1);
            stateCounter = step % 128;
        } else {
            int step = (stateCounter + 56) - 1;
            stateSlot = step % 128;
            boolean guard = step % 2 != 0;
            sharedPrefs.edit().putFloat(str, f).apply();
            if (guard) {
                int temp = 55 / 0;
            }
            int current = stateCounter;
            int step2 = (current ^ 5) + ((current & 5) << 1);
            stateSlot = step2 % 128;
        }
        int current = stateSlot;
        int step3 = (current ^ 101) + ((current & 101) << 1);
        stateCounter = step3 % 128;
    }

    /**
     * Stores a long, the type that getLStat, incStat and getActivityCounter read.
     */
    public static void setStat(String str, long j) {
        logMessage("setStat: " + str + " value:" + j);
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            int current = stateSlot;
            int step = ((current | 95) << 1) - (current ^ 95);
            stateCounter = step % 128;
        } else {
            int step = (stateCounter + 46) - 1;
            stateSlot = step % 128;
            boolean guard = step % 2 != 0;
            sharedPrefs.edit().putLong(str, j).apply();
            if (guard) {
                Object obj = null;
                obj.hashCode();
            }
        }
        int step2 = stateSlot + 50 - 1;
        stateCounter = step2 % 128;
        if (step2 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Stores a string set, read back by getSetStat; the log line prints the set's contents.
     */
    public static void setStat(String str, Set<String> set) {
        logMessage("setStat: " + str + " value:" + set);
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
        } else {
            int step = (stateSlot + 96) - 1;
            stateCounter = step % 128;
            boolean guard = step % 2 == 0;
            sharedPrefs.edit().putStringSet(str, set).apply();
            if (guard) {
                Object obj = null;
                obj.hashCode();
            }
            int step2 = stateSlot + 115;
            stateCounter = step2 % 128;
        }
        int current = stateCounter;
        int step3 = (current ^ 51) + ((current & 51) << 1);
        stateSlot = step3 % 128;
    }

    /**
     * Stores a string, read back by getStat; a write made while no context is held is lost, not
     * queued for later.
     */
    public static void setStat(String key, String value) {
        logMessage("setStat: " + key + " value:" + value);
        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs == null) {
            logMessage("\tContext is still null. Returning default.");
            int step = stateSlot + 73;
            stateCounter = step % 128;
        } else {
            int step = stateSlot + 89;
            stateCounter = step % 128;
            boolean guard = step % 2 == 0;
            sharedPrefs.edit().putString(key, value).apply();
            if (guard) {
                Object obj = null;
                obj.hashCode();
            }
        }
        int current = stateCounter;
        int step2 = (current & 83) + (current | 83);
        stateSlot = step2 % 128;
        if (step2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Registers on this instance's own preferences rather than going through getSharedPrefs. If
     * the instance has no context, the listener is not added and only a log line records it.
     */
    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        int current = stateCounter;
        int step = ((current | 57) << 1) - (current ^ 57);
        stateSlot = step % 128;
        SharedPreferences preferences = getPreferences();
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (preferences != null) {
            int current2 = stateCounter;
            int step2 = (current2 ^ 111) + ((current2 & 111) << 1);
            stateSlot = step2 % 128;
            boolean guard = step2 % 2 != 0;
            preferences.registerOnSharedPreferenceChangeListener(listener);
            if (guard) {
                Object obj = null;
                obj.hashCode();
            }
        } else {
            logMessage("Failed to add SharedPreference listener: " + listener);
            int step2 = stateCounter + 78 - 1;
            stateSlot = step2 % 128;
        }
        int step3 = stateCounter + 20 - 1;
        stateSlot = step3 % 128;
    }

    /**
     * The key is COLLECT_ followed by the threat type's value. The value is read through the
     * static getBooleanStat, which uses the singleton's store; that store opens the same file. A
     * missing key gives false, but an instance with no context returns true.
     */
    public boolean getCollectStat(ThreatType threatType) {
        SharedPreferences preferences = getPreferences();
        String str = THREAT_COLLECTION_ + threatType.getValue();
        if (preferences != null) {
            boolean booleanStat = getBooleanStat(str, false);
            logMessage("getCollectStat: " + str + "=" + booleanStat);
            int current = stateSlot;
            int step = ((current | 109) << 1) - (current ^ 109);
            stateCounter = step % 128;
            return booleanStat;
        }
        logMessage("\tSharedPreference is null.");
        int current = stateSlot;
        int step = (current & 97) + (current | 97);
        stateCounter = step % 128;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return true;
    }

    /**
     * Opens the file named by KEY_PREFS in private mode, so only this app can read it; returns
     * null while this instance has no context.
     */
    public SharedPreferences getPreferences() {
        int step = (stateSlot + 6) - 1;
        stateCounter = step % 128;
        if (this.context == null) {
            return null;
        }
        int step2 = (stateCounter + 84) - 1;
        stateSlot = step2 % 128;
        return this.context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Counterpart of addListener on the same per-instance preferences; with no context nothing is
     * unregistered and only a log line is written.
     */
    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        int current = stateSlot;
        int step = ((current | 11) << 1) - (current ^ 11);
        stateCounter = step % 128;
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            logMessage("Failed to remove SharedPreference listener: " + listener);
            int current2 = stateCounter;
            int step2 = ((current2 | 41) << 1) - (current2 ^ 41);
            stateSlot = step2 % 128;
        } else {
            int step2 = stateSlot + 93;
            stateCounter = step2 % 128;
            boolean guard = step2 % 2 == 0;
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
            if (guard) {
                Object obj = null;
                obj.hashCode();
            }
        }
    }

    /**
     * Deletes the key from this instance's preferences with apply(); an absent key leaves the file
     * unchanged, and with no context only a log line is written.
     */
    public void removeStat(String str) {
        int current = stateCounter;
        int step = (current & 83) + (current | 83);
        stateSlot = step % 128;
        SharedPreferences preferences = getPreferences();
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (preferences == null) {
            logMessage("SharedPreference is null. Can't remove: " + str);
            int step2 = stateCounter + 85;
            stateSlot = step2 % 128;
            return;
        }
        int current2 = stateSlot;
        int step3 = ((current2 | 71) << 1) - (current2 ^ 71);
        stateCounter = step3 % 128;
        preferences.edit().remove(str).apply();
    }
}
