package com.prinevia.config;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zlog.ZLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the licence and the configuration it carries. A licence is a JWT whose payload is a JSON
 * object with a non-empty "acceptor" claim; its optional claims are "tenant_id", "features" (the
 * ids of the features it enables), "app_id", "user", "pass", "activation_id", "force" and
 * "ignore_login_before" ("yyyy/MM/dd HH:mm", UTC). The licence is kept in the prefs "zconfig" and
 * read back by {@link #initConfig(Context)}. The cloud checks the licence at login; here a key is
 * only refused when it is no licence.
 */
public class ConfigController {
    private static final String PREFS = "zconfig";
    private static final String KEY_LICENSE = "LICENSE_JWT";

    public static String appId;
    public static String user;
    public static String pass;
    public static String activationId;
    public static String ignore_login_before;

    private static boolean force;
    private static String licenseJWT;
    private static String licenseAcceptor;
    private static String licenseTenantId;
    private static Set<BigInteger> features = new HashSet<>();
    private static String acceptor;
    private static String tenantId;
    private static Context appContext;

    private static void log(String message) {
        ZLog.i("ConfigController: " + message);
    }

    /**
     * Sets the licence key and keeps it for later starts.
     *
     * @return false for a null or empty key, which leaves the licence as it is
     * @throws LicenseException if the key is not a licence
     */
    public static synchronized boolean setLicenseKey(Context context, byte[] licenseKey) throws LicenseException {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (licenseKey == null || licenseKey.length == 0) {
            return false;
        }
        String token = new String(licenseKey, StandardCharsets.UTF_8).trim();
        apply(token, parse(token));
        if (appContext != null) {
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LICENSE, token).apply();
        }
        log("licence set, acceptor=" + licenseAcceptor);
        return true;
    }

    /**
     * Sets the licence key; it is kept for later starts once a context is known.
     *
     * @param logoutPrevious not used: ZDetection.changeLicenseKey logs out a running engine
     */
    @Deprecated
    public static boolean setLicenseKey(byte[] licenseKey, boolean logoutPrevious) throws Exception {
        return setLicenseKey(null, licenseKey);
    }

    public static synchronized boolean hasLicense() {
        return licenseJWT != null;
    }

    /**
     * @return the licence JWT, or null without a licence
     */
    public static synchronized String getLicenseJWT() {
        return licenseJWT;
    }

    /**
     * Reads back the licence kept by an earlier {@link #setLicenseKey}. A kept key that is no
     * longer a licence is dropped.
     */
    public static synchronized void initConfig(Context context) {
        appContext = context.getApplicationContext();
        String token = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LICENSE, null);
        if (token == null) {
            return;
        }
        try {
            apply(token, parse(token));
        } catch (LicenseException e) {
            log("kept licence dropped: " + e.getMessage());
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_LICENSE).apply();
        }
    }

    public static synchronized boolean isFeatureEnabled(BigInteger featureId) {
        return features.contains(featureId);
    }

    /**
     * The tenant set by the managed configuration, else the licence's.
     */
    public static synchronized String getTenantId(Context context) {
        if (licenseJWT == null && context != null) {
            initConfig(context);
        }
        return tenantId != null ? tenantId : licenseTenantId;
    }

    public static synchronized void setTenantId(String id) {
        tenantId = id;
    }

    /**
     * The acceptor set by the managed configuration, else the licence's.
     */
    public static synchronized String getAcceptor() {
        return acceptor != null ? acceptor : licenseAcceptor;
    }

    public static synchronized void setAcceptor(String value) {
        acceptor = value;
    }

    /**
     * Whether the licence's login is used even when an auth token is kept.
     */
    public static synchronized boolean isForce() {
        return force;
    }

    /**
     * Whether the licence carries a user name and password.
     */
    public static synchronized boolean hasLogin() {
        return !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass);
    }

    private static JSONObject parse(String token) throws LicenseException {
        JwtHelper jwt = new JwtHelper();
        JSONObject payload;
        try {
            payload = jwt.parseToken(token) ? jwt.getPayloadJson() : null;
        } catch (IllegalArgumentException e) {
            // a segment that is not base64url
            payload = null;
        }
        if (payload == null) {
            throw new LicenseException("licence key is not a JWT");
        }
        if (TextUtils.isEmpty(payload.optString("acceptor"))) {
            throw new LicenseException("licence key holds no licence");
        }
        return payload;
    }

    private static void apply(String token, JSONObject payload) {
        licenseJWT = token;
        licenseAcceptor = payload.optString("acceptor");
        licenseTenantId = payload.optString("tenant_id", null);
        appId = payload.optString("app_id", null);
        user = payload.optString("user", null);
        pass = payload.optString("pass", null);
        activationId = payload.optString("activation_id", null);
        ignore_login_before = payload.optString("ignore_login_before", null);
        force = payload.optBoolean("force", false);
        Set<BigInteger> granted = new HashSet<>();
        JSONArray ids = payload.optJSONArray("features");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            try {
                granted.add(new BigInteger(ids.optString(i)));
            } catch (NumberFormatException e) {
                log("feature id ignored: " + ids.optString(i));
            }
        }
        features = granted;
    }
}
