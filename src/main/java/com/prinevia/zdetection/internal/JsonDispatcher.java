/*
 * Bridges numbered ZDD function calls to device settings, statistics, threat records and cloud
 * reporting. registerFunctions binds each number to a handler, which unpacks positional JSONArray
 * arguments (using defaults where an argument is missing) and passes them to a private
 * implementation. The implementations read or write SharedPreferences when a preferences name is
 * given, and ZipsStatistics otherwise. Some implementations map dd_ keys to fixed URLs or stat
 * keys, build protobuf app reports that go out through Zcloud, or summarize stored threats of one
 * type. Results return as booleans, strings, numbers or JSON values, and runCommand and
 * processJson expose two of the handlers without checked exceptions.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.config.ConfigController;
import com.prinevia.zdd.ZDD;
import com.prinevia.zdd.functions.JsonArgReader;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ChromeUtil;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.Zips;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers and implements the dynamic detection functions that ZDD calls by number.
 * Uses helper utilities from ZipsStatistics, ConfigController, ThreatUtil.
 */
public class JsonDispatcher extends JsonArgReader {

    /**
     * The Context reaches JsonArgReader; the context field the handlers below pass on is inherited
     * from it, not declared here.
     */
    public JsonDispatcher(Context ctx) {
        super(ctx);
    }

    // -----------------------------------
    // Helper methods
    // -----------------------------------

    private static void logDebug(String msg) {
        // Every message goes out at info level with a fixed prefix, so the lines can be found in
        // the log.
        ZLog.i("DynamicDetectionFunctions: " + msg);
    }

    // -----------------------------------
    // Function registration
    // -----------------------------------
    @Override
    public void registerFunctions(ZDD zdd) {

        // Each number is bound to a method reference that takes the raw JSONArray of arguments;
        // changing a number changes which handler a ZDD call reaches.
        zdd.registerFunction(80, this::handlePutPreference);
        zdd.registerFunction(81, this::handleGetConfigString);
        zdd.registerFunction(82, this::handleGetBooleanConfig);
        zdd.registerFunction(83, this::handlePublicKeyHashes);
        zdd.registerFunction(119, this::handleFeatureEnabled);
        zdd.registerFunction(121, this::handleAuthToken);
        zdd.registerFunction(126, this::handleNetworkWhitelisted);
        zdd.registerFunction(127, this::handleShouldCollectStat);
        zdd.registerFunction(128, this::handleShouldCollectThreat);
        zdd.registerFunction(129, this::handleIncrementActivity);
        zdd.registerFunction(146, this::getSeverityValue);
        zdd.registerFunction(148, this::handleReportZblbQuery);
        zdd.registerFunction(172, this::handleChromeOs);
        zdd.registerFunction(190, this::handleLogPhishingStep);
        zdd.registerFunction(192, this::handleThreatSummary);
        zdd.registerFunction(194, this::handlePhishingVpnActive);
        zdd.registerFunction(215, this::handleGetDoubleConfig);
    }

    // -----------------------------------
    // Handler methods
    // -----------------------------------

    final Object handlePutPreference(JSONArray args) throws Exception {
        // The arguments are key, value, preferences name and a stat flag. A missing fourth
        // argument means false, so numbers fall through to the float or boolean branches instead
        // of being stored as longs.
        return putPreference(context,
                optString(args, 0),
                optObject(args, 1),
                optString(args, 2),
                args.optBoolean(3, false));
    }

    final Object handleGetConfigString(JSONArray args) throws Exception {
        return getConfigString(context, optString(args, 0), optString(args, 1));
    }

    final Object handleGetBooleanConfig(JSONArray args) throws Exception {
        return getBooleanConfig(context, optString(args, 0), optString(args, 1));
    }

    final Object handlePublicKeyHashes(JSONArray args) throws Exception {
        return getPublicKeyHashes();
    }

    final Object handleFeatureEnabled(JSONArray args) throws Exception {
        // A missing feature id becomes 0 before it reaches ConfigController.
        return checkFeatureEnabled(args.optInt(0, 0));
    }

    final Object handleAuthToken(JSONArray args) throws Exception {
        return getAuthToken(context);
    }

    final Object handleNetworkWhitelisted(JSONArray args) throws Exception {
        // The arguments arrive as ssid then bssid; checkNetworkWhitelisted swaps them into the
        // order Zips expects.
        return checkNetworkWhitelisted(
                optString(args, 0),
                optString(args, 1),
                args.optInt(2, 0));
    }

    final Object handleShouldCollectStat(JSONArray args) throws Exception {
        return shouldCollectStat(args.optInt(0, 0), args.optInt(1, 0));
    }

    private Object handleShouldCollectThreat(JSONArray args) throws Exception {
        // A missing id defaults to -1, which is then resolved through ThreatType.getThreatType.
        return shouldCollectThreat(args.optInt(0, -1));
    }

    final Object handleIncrementActivity(JSONArray args) throws Exception {
        // A missing delta defaults to 0, which leaves the counter unchanged while still writing
        // it.
        return incrementDailyActivity(optString(args, 0), args.optLong(1, 0));
    }

    final Object handleReportZblbQuery(JSONArray args) throws Exception {
        JSONArray apps;
        boolean installed;
        // optJSONArray yields null when the first argument is absent or not an array, and
        // reportZblbQuery then fails on apps.length().
        apps = args.optJSONArray(0);
        installed = args.optBoolean(1, false);
        return reportZblbQuery(apps, installed);
    }

    private Object handleChromeOs(JSONArray args) throws Exception {
        return isOnChromeOs();
    }

    /** JsonCommandAdapter's entry: handleLogPhishingStep; checked exceptions reach the caller unwrapped. */
    final Object runCommand(JSONArray args) {
        try {
            return handleLogPhishingStep(args);
        } catch (Throwable thrown) {
            // Catching Throwable and rethrowing it through sneakyThrow passes the original
            // exception on unchanged instead of wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /** JsonRunnerAdapter2's entry: getSeverityValue; checked exceptions reach the caller unwrapped. */
    final Object processJson(JSONArray args) {
        try {
            return getSeverityValue(args);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private Object handleLogPhishingStep(JSONArray args) throws Exception {
        // A missing step defaults to -1, which logPhishingStep counts under its own per-step key.
        return logPhishingStep(optString(args, 0), args.optInt(1, -1));
    }

    final Object handleThreatSummary(JSONArray args) throws Exception {
        // optInt without a default yields 0 when the id is missing.
        return getThreatSummary(args.optInt(0));
    }

    final Object handlePhishingVpnActive(JSONArray args) throws Exception {
        return isPhishingVpnActive();
    }

    final Object handleGetDoubleConfig(JSONArray args) throws Exception {
        return getDoubleConfig(context, optString(args, 0), optString(args, 1));
    }

    // -----------------------------------
    // Functional Implementations
    // -----------------------------------

    private boolean putPreference(Context context, String key, Object value, String prefsName, boolean isStat) {
        // A non-null preferences name selects a SharedPreferences file; a null name sends the
        // write to ZipsStatistics instead.
        if (prefsName != null) {
            // With isStat set, the value must be a Number; anything else throws
            // ClassCastException, because the cast runs before the type is checked.
            if (isStat) {
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        .edit()
                        .putLong(key, ((Number) value).longValue())
                        .apply();
            } else if (value instanceof Boolean) {
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(key, (Boolean) value)
                        .apply();
            } else if (value instanceof Number) {
                // Every non-boolean Number, including integers and doubles, is stored as a float,
                // so a value such as 0.1 loses precision.
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        .edit()
                        .putFloat(key, ((Number) value).floatValue())
                        .apply();
            } else {
                // Any other object is stored as its toString form; a null value here throws
                // NullPointerException.
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        .edit()
                        .putString(key, value.toString())
                        .apply();
            }
        } else {
            if (isStat) {
                ZipsStatistics.setStat(key, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                ZipsStatistics.setBooleanStat(key, (Boolean) value);
            } else if (value instanceof Number) {
                ZipsStatistics.setStat(key, ((Number) value).floatValue());
            } else{
                ZipsStatistics.setStat(key, value.toString());
            }
        }
        // The result is true whenever no exception occurred, because apply() commits
        // asynchronously and reports no outcome.
        return true;
    }

    private String getConfigString(Context context, String key, String prefsName) {
        // A null key throws NullPointerException, since switch on a String calls hashCode.
        switch (key) {
            case "dd_safetynet_key":
                // This case alone rewrites both key and file and then falls through to the
                // ordinary preferences lookup below.
                key = "apikey";
                prefsName = "safety_net";
                break;
            case "dd_zphishing_db_url":
                return ZDetectionUrls.getUrl("PHISHING_DB_URL");
            case "dd_zphish_url":
                return ZDetectionUrls.getUrl("STAT_SITEINSIGHT_URL");
            case "dd_filterscan_url":
                return ZDetectionUrls.getUrl("FILTER_SCAN_URL");
            case "dd_remotemalware_url":
                return ZDetectionUrls.getUrl("MALWARE_URL");
            case "dd_dangerzone_url":
                return ZDetectionUrls.getUrl("STAT_DANGERZONE_URL");
        }
        // A key that is missing from a preferences file yields an empty string.
        return (prefsName != null) ? context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, "") : ZipsStatistics.getStat(key);
    }

    private boolean getBooleanConfig(Context context, String key, String prefsName) {
        // The three renamed keys below skip the prefsName branch of the chain and are always read
        // from ZipsStatistics.
        if (key.equals("dd_zphishing_local_classifier_detection")) {
            key = "STAT_PHISHING_LOCAL_CLASSIFIER_DETECTION";
        } else if (key.equals("dd_zphishing_classifier_enabled")) {
            key = "STAT_PHISHING_CLASSIFIER_ENABLED";
        } else if (key.equals("dd_zphishing_remote_content_inspection")) {
            key = "STAT_PHISHING_REMOTE_INSPECTION";
        } else if (key.equals("dd_dangerzone_enabled")) {
            // This key returns at once, ignoring prefsName.
            return ZipsStatistics.getBooleanStat("STAT_DANGERZONE_ENABLED", false);
        } else if (prefsName != null) {
            // A missing key reads as false.
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .getBoolean(key, false);
        }

        return ZipsStatistics.getBooleanStat(key, false);
    }

    private double getDoubleConfig(Context context, String key, String prefsName) {
        // r starts at zero, so it is returned unchanged if a lookup succeeds without assigning a
        // different value.
        double r = 0.0f;

        // The threshold is always read from ZipsStatistics as a float, whatever prefsName holds.
        if (key.equals("dd_zphishing_classifier_threshold")) {
            float threshold = ZipsStatistics.getFloatStat("STAT_PHISHING_THRESHOLD", 0.0f);
            return threshold;
        }

        if (prefsName != null) {
            // the stored type is unknown, so try long, float and int in turn
            try {
                // SharedPreferences getters throw ClassCastException when the stored value has
                // another type, which is what moves control to the next getter.
                r = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 0);
            } catch (Exception e2) {
                try {
                    r = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getFloat(key, 0.0f);
                } catch (Exception e3) {
                    try {
                        r = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
                    } catch (Exception e4) {
                        // If no getter matches, for example for a stored string, the result is
                        // 0.0.
                        return 0.0;
                    }
                }
            }
        } else {
            try {
                // For statistics only long and float readings are attempted, in that order.
                r = ZipsStatistics.getLStat(key);
            } catch (Exception e1) {
                try {
                    r = ZipsStatistics.getFloatStat(key, 0.0f);
                } catch (Exception e2) {
                    return 0.0;
                }
            }
        }
        return r;
    }

    private JSONArray getPublicKeyHashes() {
        JSONArray hashes = new JSONArray();
        // A null result gives an empty array.
        String[] entries = Zcloud.readPublicKeyHashes();

        if (entries != null) {
            for (String entry : entries) {
                // only the part after the first line break is reported
                int indexOf = entry.indexOf('\n');
                // Entries without a line break are skipped, and an entry "a\nb" contributes "b".
                if (indexOf >= 0) {
                    hashes.put(entry.substring(indexOf + 1));
                }
            }
        }
        return hashes;
    }

    private boolean checkFeatureEnabled(int featureId) {
        // The int id is widened to BigInteger because ConfigController takes that type.
        return ConfigController.isFeatureEnabled(BigInteger.valueOf(featureId));
    }

    private boolean checkNetworkWhitelisted(String ssid, String bssid, int securityMode) {
        return Zips.isNetworkWhitelisted(bssid, ssid, securityMode);
    }

    private boolean shouldCollectStat(int categoryId, int statId) {
        return Zips.shouldCollect(categoryId, statId);
    }

    private boolean shouldCollectThreat(int threatTypeId) {
        ThreatType threatType = ThreatType.getThreatType(threatTypeId);
        // Unknown threat types are always collected, without consulting the per-type settings.
        if (threatType == ThreatType.UNKNOWN) {
            return true;
        }

        ZipsStatistics instance = ZipsStatistics.getInstance(context);
        // The per-type collection setting is checked first, so a disabled type is refused even on
        // Chrome OS.
        if (!instance.getCollectStat(threatType)) {
            return false;
        }
        if (!isOnChromeOs()) {
            return true;
        }

        // on Chrome OS these threat types are not collected
        boolean result = false;
        // On Chrome OS, true is returned only for types outside these four; for example,
        // UNSECURED_WIFI_NETWORK there gives false.
        if (threatType != ThreatType.UNSECURED_WIFI_NETWORK
                && threatType != ThreatType.ANDROID_COMPATIBILITY_TESTING
                && threatType != ThreatType.ANDROID_BASIC_INTEGRITY
                && threatType != ThreatType.PASSCODE_NOT_ENABLED) {
            result = true;
        }
        return result;
    }

    private boolean isOnChromeOs() {
        return ChromeUtil.isChromeOs(context);
    }

    private boolean incrementDailyActivity(String statKey, long delta) {
        // Dividing milliseconds by 1000, 60 and 1440 gives whole days since the epoch, so at
        // 86,400,000 ms with statKey "X" the key is "STAT_ACTIVITY_1X". Each day therefore starts
        // a new counter.
        String key = "STAT_ACTIVITY_" + (System.currentTimeMillis() / 1440 / 60 / 1000) + statKey;
        // The counter is read, added to and written in separate calls, so the update is not
        // atomic.
        ZipsStatistics.setStat(key, ZipsStatistics.getLStat(key) + delta);
        // The result is false even after a successful increment.
        return false;
    }

    private int mapSeverity(int threatTypeId) {
        ThreatSeverity severity = ZDetectionInternal.getThreatResponseManager().getThreatSeverity(threatTypeId);
        // The severities map to 0 through 3 in increasing order, and any other value, including
        // one without a case, maps to 0 like HIDDEN.
        switch (severity) {
            case HIDDEN:
                return 0;
            case LOW:
                return 1;
            case IMPORTANT:
                return 2;
            case CRITICAL:
                return 3;
            default:
                return 0;
        }
    }

    private Object getSeverityValue(JSONArray arguments) throws Exception {
        // The first argument is a threat type id, not a severity; a missing one becomes -1 before
        // the lookup.
        int severity = arguments.optInt(0, -1);
        return mapSeverity(severity);
    }

    private String getAuthToken(Context context) {
        // The "Token " prefix is added in front of whatever token ZDetectionImpl returns.
        return "Token " + ZDetectionImpl.getInstance().getAuthToken(context);
    }

    private boolean reportZblbQuery(JSONArray apps, boolean isInstalled) throws JSONException {
        // apps.length() runs here before any check, so a null array throws at this point.
        logDebug("zmalware_zblb_report: " + apps.length() + " installed: " + isInstalled);

        // An empty array sends no event but still returns true.
        if (apps.length() > 0) {
            ZipsZcloud.zEventBLBQueryAndroid.Builder builder = ZipsZcloud.zEventBLBQueryAndroid.newBuilder();

            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                logDebug("\tApp: " + app.toString());

                ZipsZcloud.app_information_android.Builder builderApp = ZipsZcloud.app_information_android.newBuilder();
                // getString and getJSONArray throw JSONException when a field is missing, which
                // aborts the whole report; only detected_locally is optional.
                builderApp.setFilename(app.getString("filename"));
                builderApp.setPackage(app.getString("package"));
                builderApp.setAppName(app.getString("app_name"));
                builderApp.setVersion(app.getString("version"));

                ZipsZcloud.app_information_android.Subject.Builder builderSubject = ZipsZcloud.app_information_android.Subject.newBuilder();
                JSONArray subject = app.getJSONArray("subject");
                // The step (j | 1) + (j & 1) equals j + 1 for both parities: j = 2 gives 3 + 0,
                // and j = 3 gives 3 + 1, so every element is visited. The same step is used in the
                // loops below.
                for (int j = 0; j < subject.length(); j = (j | 1) + (j & 1)) {
                    JSONObject property = subject.getJSONObject(j);
                    builderSubject.addProperties(ZipsZcloud.app_information_android.KeyValue.newBuilder().setKey(property.getString("key")).setValue(property.getString("value")));
                }
                builderApp.setSubject(builderSubject);
                builderApp.setSignature(app.getString("signature"));

                JSONArray permissions = app.getJSONArray("permissions");
                for (int j = 0; j < permissions.length(); j = (j | 1) + (j & 1)) {
                    builderApp.addPermissions(permissions.getString(j));
                }

                JSONArray activities = app.getJSONArray("activities");
                for (int j = 0; j < activities.length(); j = (j | 1) + (j & 1)) {
                    builderApp.addActivities(activities.getString(j));
                }

                JSONArray services = app.getJSONArray("services");
                for (int j = 0; j < services.length(); j = (j | 1) + (j & 1))  {
                    builderApp.addServices(services.getString(j));
                }

                JSONArray receivers = app.getJSONArray("receivers");
                for (int j = 0; j < receivers.length(); j = (j | 1) + (j & 1)) {
                    builderApp.addReceivers(receivers.getString(j));
                }

                JSONArray features = app.getJSONArray("features");
                for (int j = 0; j < features.length(); j = (j | 1) + (j & 1)) {
                    JSONObject feature = features.getJSONObject(j);
                    builderApp.addFeatures(ZipsZcloud.app_information_android.Feature.newBuilder().setType(ZipsZcloud.app_information_android.FeatureType.forNumber(feature.getInt("type"))).setSize(feature.getInt("size")).setCrc16(feature.getInt("crc16")).setHash(feature.getString("hash")));
                }

                ZipsZcloud.ScanCategory category;
                // The single isInstalled flag sets the same scan category on every app in the
                // batch.
                if (!isInstalled) {
                    category = ZipsZcloud.ScanCategory.DOWNLOADED;
                } else {
                    category = ZipsZcloud.ScanCategory.INSTALLED;
                }
                builderApp.setScanCategory(category);

                // optBoolean defaults to false when the field is absent.
                builderApp.setDetectedLocally(app.optBoolean("detected_locally"));

                builder.addApps(builderApp);
            }
            ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder().setZblbQueryAndroid(builder).build();

            // All apps go out in one event, built only after every entry has parsed.
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_ZBLB_QUERY_ANDROID, event);
        }

        return true;
    }

    private boolean logPhishingStep(String eventId, int step) {
        // Step 0 counts a URL; any other step increments its own counter, so step 3 increments
        // "STAT_PHISHING_STATS_STEP_3".
        if (step != 0){
            StringBuilder sb = new StringBuilder();
            sb.append("STAT_PHISHING_STATS_STEP_");
            sb.append(step);
            ZipsStatistics.incStat(sb.toString(), 1L);
        } else {
            ZipsStatistics.incStat("STAT_PHISHING_STATS_URLS", 1L);
        }
        // The debug logger receives every step, whichever counter was incremented.
        ZDetectionInternal.getDebugLogger().logPhishingStep(eventId, step);
        return true;
    }

    private JSONObject getThreatSummary(int threatTypeId) throws JSONException {
        String threatUUID = "";
        // If there are no threats, the summary keeps count 0, seconds_since Integer.MAX_VALUE and
        // an empty UUID.
        int secondsLatest = Integer.MAX_VALUE;
        int threatCount = 0;
        int activeThreatCount = 0;
        for (Threat threat : ThreatUtil.getAllThreats(ThreatType.getThreatType(threatTypeId))) {
            threatCount += 1;
            if (!threat.mitigated) {
                activeThreatCount += 1;
            }

            // The age is truncated to whole seconds, and the cast to int assumes the age fits.
            int secondsSinceThreat = (int)((System.currentTimeMillis() - threat.threatTime) / 1000);
            // The strict comparison keeps the earliest-listed threat on a tie, so for threats 90 s
            // and 30 s old the 30 s one supplies the UUID.
            if (secondsSinceThreat < secondsLatest) {
                threatUUID = threat.threatUUID;
                secondsLatest = secondsSinceThreat;
            }
        }

        JSONObject result = new JSONObject();
        result.put("count", threatCount);
        result.put("active_count", activeThreatCount);
        result.put("seconds_since", secondsLatest);
        result.put("latest_threat_uuid", threatUUID);
        return result;
    }

    private boolean isPhishingVpnActive() {
        boolean result = false;
        // Both states are read before the test so the log line always shows them; the result is
        // true only when both are set.
        boolean phishingVpnEnabled = ZVpnService.isPhishingVpnEnabled();
        boolean isRunning = ZVpnService.isRunning();
        logDebug("isPhishingVpnActive(): P=" + phishingVpnEnabled + " V=" + isRunning);
        if (phishingVpnEnabled) {
            if (isRunning) {
                result = true;
            }
        }
        return result;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and no
        // RuntimeException is ever returned. The return type lets callers write throw
        // sneakyThrow(...) so that the compiler treats the path as ending.
        throw (T) thrown;
    }
}
