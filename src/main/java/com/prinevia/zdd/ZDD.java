package com.prinevia.zdd;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.prinevia.zdd.functions.DetectorSetup;
import com.prinevia.zdeviceevents.AndroidEvents;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ZDD {


    private static final String TAG = "DD_SDK";
    private final Context appContext;
    private final AndroidEvents androidEvents = new AndroidEvents();

    private LogCallback logCallback;
    private String bearer;
    private boolean stopped = false;

    @Keep
    private long jniPointer = 0; // used by native code

    // process call backs //
    @Keep
    static Object evaluateJavaFunction(Object target, Object args) {
        try {
            // Native code gets an object either way: {"result": value} on success, or {"error":
            // text} for any Exception or Error. A target that is not a JsonTask, or args that are
            // not a JSONArray, fail the cast and are reported as "error".
            return JSON.put("result", ((JsonTask) target).run((JSONArray) args)).asObj();
        } catch(Error | Exception e) {
            e.printStackTrace();
            return JSON.put("error", ""+e).asObj();
        }
    }

    static native byte [] bzip2Decompress(byte[] fileContents);

    public ZDD(Context appContext, String configZip, String configDirectory, LogCallback logCallback) {
        this.appContext = appContext;
        this.logCallback = logCallback;

        // start external events //
        ZDeviceEvents.getInstance();

        // The guard runs before the bearer is loaded and the rules controller is created.
        DetectorSetup.guard(appContext, this);

        loadBearer();

        createRulesController(configZip, configDirectory);


    }

    private void loadBearer() {
        SharedPreferences prefs = appContext.getSharedPreferences("zdd", Context.MODE_PRIVATE);
        // Null when no token has been stored; the stored value already carries any "Bearer "
        // prefix.
        bearer = prefs.getString("bearer", null);
    }

    // register rules section //

    public static final int FUNC_PRIORITY_LOW = 50;
    public static final int FUNC_PRIORITY_DEFAULT = 100;
    public static final int FUNC_PRIORITY_HIGH = 200;

    static native void nativeRegisterFunc(int funcId,  JsonTask func, int priority);

    public static void registerFunction(int funcId,  JsonTask func) {
       // Uses the default priority of 100, between the low (50) and high (200) values.
       registerFunction(funcId, func, FUNC_PRIORITY_DEFAULT);

    }

    public static void registerFunction(int funcId, JsonTask func, int priority) {
        ZDeviceEvents.getInstance();
        // The device events singleton is touched first, as in the constructor, before native
        // registration.
        nativeRegisterFunc(funcId, func, priority);

    }

    public void setBearer(String bearer) {
        // Only non-empty tokens get the prefix: "abc" is stored as "Bearer abc". Null or "" is
        // stored unchanged.
        if(bearer != null && bearer.length() > 0) {
            this.bearer = "Bearer " + bearer;
        }else {
            this.bearer = bearer;
        }

        SharedPreferences prefs = appContext.getSharedPreferences("zdd", Context.MODE_PRIVATE);
        // apply() writes asynchronously; loadBearer reads this key back in a later instance.
        prefs.edit().putString("bearer", this.bearer).apply();

    }

    @Keep
    void onForensicLog(String tag, String line) {
        // Without a callback, forensic log lines are dropped.
        if (logCallback == null)
            return;
        logCallback.log(tag, line);
    }

    //
    // Rules api
    //


    /**
     * Checks the rule sets for updates.
     */
    public void checkRulesForUpdates()
    {
        
        nativeCheckRulesForUpdates();
    }

    public String getAllRulesAsJson()
    {
        
        return nativeGetAllRules();
    }

    /**
     * Find language json for a ruleset
     * @param rulesetId Ruleset whose resource you want to extract
     * @param sLang requested language you want extracted
     * @return language json, or null if there is no result or it cannot be parsed
     */
    public JSONObject getLangJson(int rulesetId, String sLang)
    {
        String langRet = nativeGetLangJson(rulesetId, sLang);
        JSONObject retLang = null;

        // An empty string means no result; it is logged and null is returned.
        if(langRet.equals(""))
        {
            ZLog.i("No getLangJson result for "+rulesetId+" : "+sLang);
        }
        else
        {
            try {
                retLang = new JSONObject(langRet);
            }
            catch (JSONException e)
            {
                // malformed result; null is returned
            }
        }

        return retLang;
    }

    /**
     * Add url to list of monitored ones, caller has to match format of the map
     * @param sUrl
     * @param sUrlsJson
     */
    public void addUrlForMonitoring(String sUrl, String sUrlsJson)
    {
        
        nativeAddUrlForMonitoring(sUrl, sUrlsJson);

    }

    /**
     * Clear list of stored urls
     */
    public void  clearStoredUrls()
    {
        
        nativeClearStoredUrls();
    }

    /**
     * add a mitigation watcher for a specific threat
     * @param sThreat The text of the threat name to watch
     * @param mitWatchesJson The path rules for the mitigation
     * @param pushUID Push UID for the threat
     */
    public void addMitigationWatcherForThreat(String sThreat, String mitWatchesJson, String pushUID)
    {
        
        nativeAddMitigationWatcherForThreat(sThreat, mitWatchesJson, pushUID);
    }

    /**
     *
     * @param sThreat The text of the threat name to watch
     */
    public void removeMitigationWatcherForThreat(String sThreat)
    {
        
        nativeRemoveMitigationWatcherForThreat(sThreat);
    }

    public void addWatchRule(String watchPathJson)
    {
        
        nativeAddWatchRule(watchPathJson);
    }

    /**
     * remove json string watch rule
     * @param sLocalWatchRule raw text of the watch rule string
     */
    public void removeWatchRule(String sLocalWatchRule)
    {
        
        nativeRemoveWatchRule(sLocalWatchRule);
    }

    /**
     * Disable android events.
     */
    public void  disableAndroidEvents()
    {
        
        androidEvents.disable(appContext);

    }

    /**
     * Enable android events.
     */
    public void enableAndroidEvents()
    {
        androidEvents.enable(appContext);
    }

    // rules engine private methods //
    native void createRulesController(String configZip, String configDirectory);
    native void destroyRulesController();
    native void nativeCheckRulesForUpdates();
    native String nativeGetAllRules();
    native String  nativeGetLangJson(int rulesetId, String sLang);
    native void nativeAddUrlForMonitoring(String sUrl, String sUrlsJson);
    native void nativeClearStoredUrls();
    native void nativeAddMitigationWatcherForThreat(String sThreat, String mitWatchesJson, String pushUID);
    native void nativeRemoveMitigationWatcherForThreat(String  sThreat);
    native void nativeAddWatchRule(String watchPathJson);
    native void nativeRemoveWatchRule(String sLocalWatchRule);

    public void stop() {
        // A second call does nothing, so the controller is destroyed at most once.
        if (stopped) {
            return;
        }
        stopped = true;
        destroyRulesController();
    }



    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Destroys the controller only if stop() never ran, which avoids a double destroy.
        if (!stopped) {
            destroyRulesController();
        }

    }
}
