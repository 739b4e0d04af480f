package com.prinevia.zdetection.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.MalwareClassification;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.events.MessageJsonConverter;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * A detected threat as stored in the Threat table of zdetection.db. The detection event itself is
 * kept as JSON in threatForensicJSON (the provider encrypts that column), and the getters read
 * their values from it. String getters give "" rather than null.
 */
public class Threat implements com.prinevia.zdetection.api.v1.Threat {

    /**
     * Why an app threat was closed without the user acting on it.
     */
    public enum AppMitigationReason {
        NOT_MALICIOUS,
        NOT_OUT_OF_COMPLIANCE,
        UNINSTALLED
    }

    public Long _id;
    public String threatUUID;
    public int threatInternalId;
    public long threatTime;
    public boolean mitigated;
    public boolean simulated;
    public String appMitigationReason;
    public String threatForensicJSON;

    /** The parsed forensic JSON; not a column. */
    private transient JSONObject forensic;

    public Threat() {
    }

    private static void logMessage(String message) {
        ZLog.i("Threat: " + message);
    }

    /**
     * Builds an unsaved threat from an engine report: a new UUID, the current time, and the
     * detection event with the current Wi-Fi network, OS version and app label as forensic JSON.
     */
    public static Threat create(Context context, ZipsInternal.zEventReportAttack report) {
        ZipsZcloud.zEventThreatDetected detected = report.getExternalThreat();
        Threat threat = new Threat();
        threat.threatUUID = UUID.randomUUID().toString();
        threat.threatInternalId = detected.getType();
        threat.threatTime = System.currentTimeMillis();
        threat.simulated = detected.getSimulated();
        JSONObject json = MessageJsonConverter.toJson(detected);
        try {
            json.put("DeviceSSID", WifiHelper.getCurrentSSID(context));
            json.put("DeviceBSSID", WifiHelper.getCurrentBSSID(context));
            json.put("DeviceOsVersion", Build.VERSION.RELEASE);
            json.put("AppName", loadAppName(context, findPackageName(json)));
        } catch (JSONException e) {
            logMessage("create: " + e);
        }
        threat.threatForensicJSON = json.toString();
        threat.forensic = json;
        return threat;
    }

    private static String loadAppName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hands a mitigated threat, stored at uri, to the mitigation callbacks.
     */
    static void processUri(Threat threat, Uri uri) {
        logMessage("processUri: " + uri);
        ZDetectionInternal.notifyThreatMitigated(uri, threat);
    }

    /**
     * Marks the stored threat mitigated; the mitigation callbacks hear of it on a worker thread.
     */
    public void setMitigated(Context context) {
        logMessage("setMitigated: " + threatUUID);
        this.mitigated = true;
        ContentValues values = new ContentValues();
        values.put("mitigated", true);
        Uri uri = update(context, values);
        // The tunnel this threat switched on goes off with it.
        if (ZVpnService.isRunning()
                && TextUtils.equals(threatUUID, ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID)) {
            ZVpnService.runOnVpnService(context, new ThreatVpnRunnable(this));
        }
        ThreadingHelper.getInstance().scheduleTask(new ThreatUriRunnable(this, uri), 0L);
    }

    /**
     * Mitigates an app threat and keeps why it was closed.
     */
    public void setAppMitigated(Context context, AppMitigationReason reason) {
        this.appMitigationReason = reason.name();
        ContentValues values = new ContentValues();
        values.put("appMitigationReason", appMitigationReason);
        update(context, values);
        setMitigated(context);
    }

    /**
     * Writes the values into the stored row of this threat; returns that row's uri.
     */
    private Uri update(Context context, ContentValues values) {
        Uri uri = ZDetectionProvider.getContentUriThreats(context).buildUpon()
                .appendPath("uuid").appendPath(threatUUID).build();
        context.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    public boolean isMitigated() {
        return mitigated;
    }

    public boolean isSimulated() {
        return simulated;
    }

    @Override
    public String getThreatUUID() {
        return threatUUID;
    }

    public int getThreatInternalID() {
        return threatInternalId;
    }

    @Override
    public ThreatType getThreatType() {
        return ThreatType.getThreatType(threatInternalId);
    }

    public ThreatCategory getThreatCategory() {
        return getThreatType().getThreatCategory();
    }

    @Override
    public ThreatSeverity getThreatSeverity() {
        return ZDetectionInternal.getThreatSeverity(getThreatType());
    }

    public ThreatSeverity getSeverity() {
        return getThreatSeverity();
    }

    @Override
    public boolean isAlertVisible() {
        return ZDetectionInternal.getThreatResponseManager().isVisible(threatInternalId);
    }

    /**
     * The responses the threat-response settings attach to this threat's type.
     */
    public List<ThreatResponse> getResponseList() {
        return ZDetectionInternal.getThreatResponseManager().getThreatResponses(threatInternalId);
    }

    @Override
    public long getAttackTime() {
        return threatTime;
    }

    @Override
    public String getHumanThreatName() {
        return ZDetectionInternal.getThreatResponseManager()
                .getLocalizedString(ZDetectionInternal.getAppContext(), threatInternalId);
    }

    // ---- forensic values

    private JSONObject forensic() {
        if (forensic == null) {
            try {
                forensic = new JSONObject(threatForensicJSON);
            } catch (JSONException | NullPointerException e) {
                forensic = new JSONObject();
            }
        }
        return forensic;
    }

    private JSONObject part(String name) {
        return part(forensic(), name);
    }

    private static JSONObject part(JSONObject json, String name) {
        JSONObject part = json.optJSONObject(name);
        return part != null ? part : new JSONObject();
    }

    private static String text(JSONObject json, String key) {
        return json.optString(key, "");
    }

    private static String findPackageName(JSONObject json) {
        String name = text(json, "AppPackageName");
        if (TextUtils.isEmpty(name)) {
            name = text(part(json, "HostAttack"), "Application");
        }
        return TextUtils.isEmpty(name) ? text(json, "SideloadedAppPackage") : name;
    }

    public String getPackageName() {
        return findPackageName(forensic());
    }

    public String getAppName() {
        String name = text(forensic(), "AppName");
        return TextUtils.isEmpty(name) ? getSideloadedAppName() : name;
    }

    public String getMalwareName() {
        return text(part("HostAttack"), "MalwareThreatName");
    }

    /** "REMOTE" or "MALWARE_SOURCE_LOCAL" as the detection reported it, or "". */
    public String getMalwareSource() {
        return text(part("HostAttack"), "MalwareDetectionSource");
    }

    public boolean getDetectedLocally() {
        return part("HostAttack").optBoolean("DetectedLocally", false);
    }

    public String getMalwarePath() {
        return text(part("HostAttack"), "Filename");
    }

    public String getFilePath() {
        String path = text(part("FileSystemChange"), "FullPath");
        return TextUtils.isEmpty(path) ? getMalwarePath() : path;
    }

    public String getProcessName() {
        return text(part("HostAttack"), "Process");
    }

    public String getMaliciousUrl() {
        return text(part("HostAttack"), "SuspectedUrl");
    }

    public String getBlockedDomain() {
        return getMaliciousUrl();
    }

    /**
     * Each family the detection scored, from the malware matches or else the classifier's scores.
     */
    public Collection<MalwareClassification> getMalwareClassifications() {
        List<MalwareClassification> list = new ArrayList<>();
        JSONArray matches = part("HostAttack").optJSONArray("MalwareMatches");
        String key = "Name";
        if (matches == null || matches.length() == 0) {
            matches = forensic().optJSONArray("CogitoFamilyScores");
            key = "Family";
        }
        for (int i = 0; matches != null && i < matches.length(); i++) {
            JSONObject match = matches.optJSONObject(i);
            if (match != null) {
                list.add(new MalwareClassification(text(match, key), match.optDouble("Score", 0)));
            }
        }
        return list;
    }

    /** The names of the policies an out-of-compliance app breaks. */
    public Collection<String> getOocPolicyNames() {
        List<String> names = new ArrayList<>();
        JSONArray policies = part("OutOfComplianceApp").optJSONArray("PolicyNames");
        for (int i = 0; policies != null && i < policies.length(); i++) {
            names.add(policies.optString(i, ""));
        }
        return names;
    }

    public String getAttackerIP() {
        return text(part("NetworkThreat"), "AttackerIp");
    }

    public String getConfIpAfter() {
        return text(part("ProxyConf"), "IpAfter");
    }

    public String getSSID() {
        return text(forensic(), "DeviceSSID");
    }

    public String getBSSID() {
        return text(forensic(), "DeviceBSSID");
    }

    public String getOsVersion() {
        return text(forensic(), "DeviceOsVersion");
    }

    public String getDangerZoneNearbyNetwork() {
        return text(forensic(), "DangerzoneNearbyWifi");
    }

    public String getSideloadedAppDeveloper() {
        return text(forensic(), "SideloadedAppDeveloper");
    }

    public String getSideloadedAppName() {
        return text(forensic(), "SideloadedAppName");
    }

    public String getDynamicForensicJson() {
        return text(forensic(), "DynamicForensicJson");
    }

    public String getDynamicInternalName() {
        return text(forensic(), "DynamicInternalName");
    }

    public String getDynamicTrigger() {
        return text(forensic(), "DynamicTrigger");
    }
}
