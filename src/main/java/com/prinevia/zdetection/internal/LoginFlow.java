package com.prinevia.zdetection.internal;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zips.Zcloud;
import com.prinevia.zlog.ZLog;

/**
 * The cloud login: hands the identity (acceptor, tenant, MDM and device ids) and one credential
 * to the zcloud library and reports the outcome to its listener. A login call of the library
 * returns the session's auth token; null or an empty value means the cloud refused the login.
 */
class LoginFlow {

    /**
     * Told about each login attempt and its outcome.
     */
    interface LoginListener {
        void onLoginStarted();

        void onLoginSucceeded(String authToken, String acceptor);

        void onLoginFailed(ZErrorState error, String message);
    }

    private LoginListener listener;
    private String acceptor;
    private String tenantId;
    private String mdmId;
    private String deviceId;
    private String uuid;
    private boolean loggedIn;

    LoginFlow(Context context) {
    }

    private static void log(String msg) {
        ZLog.i("LoginFlow: " + msg);
    }

    void setListener(LoginListener listener) {
        this.listener = listener;
    }

    void setAcceptor(String acceptor) {
        this.acceptor = acceptor;
    }

    void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    void setMdmId(String mdmId) {
        this.mdmId = mdmId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    String getTenantId() {
        return tenantId;
    }

    String getDefaultChannel() {
        return acceptor;
    }

    String getUuid() {
        return uuid != null ? uuid : mdmId;
    }

    String getMdmDeviceId() {
        return mdmId;
    }

    /**
     * Forgets the identity of the last login.
     */
    void reset() {
        log("reset()");
        tenantId = null;
        mdmId = null;
        deviceId = null;
        uuid = null;
    }

    /**
     * Ends the cloud session, if one is open.
     */
    void shutdown() {
        log("shutdown() loggedIn=" + loggedIn);
        if (loggedIn) {
            loggedIn = false;
            Zcloud.logout();
        }
    }

    void beginLogin() {
        log("beginLogin()");
        if (listener != null) {
            listener.onLoginStarted();
        }
    }

    void loginActivation(String mdmId, String jwt) {
        setMdmId(mdmId);
        prepare();
        finish(Zcloud.loginWithActivationId(jwt));
    }

    /**
     * A tenant login needs a tenant id; an empty one starts nothing.
     */
    void loginTenant(String tenant) {
        if (TextUtils.isEmpty(tenant)) {
            return;
        }
        setTenantId(tenant);
        prepare();
        finish(Zcloud.login(tenant));
    }

    void loginConfig(String user, String pass, String activationId) {
        prepare();
        if (!TextUtils.isEmpty(activationId)) {
            finish(Zcloud.loginWithActivationId(activationId));
        } else {
            finish(Zcloud.login(user, pass));
        }
    }

    void loginJwt(String token, String mdmId) {
        if (!TextUtils.isEmpty(mdmId)) {
            setMdmId(mdmId);
        }
        prepare();
        finish(Zcloud.loginWithJWT(token));
    }

    void loginAuthToken(String authToken) {
        prepare();
        finish(Zcloud.login(authToken));
    }

    void loginManual(String user, String org, String pass) {
        if (!TextUtils.isEmpty(org)) {
            setTenantId(org);
        }
        prepare();
        finish(Zcloud.login(user, pass));
    }

    void loginGood(String tenant, String uuid, String link) {
        setTenantId(tenant);
        this.uuid = uuid;
        prepare();
        finish(Zcloud.loginForGood(link));
    }

    void loginPing(String domain, String user, String pass, String code, String imei, String mdmId) {
        setTenantId(domain);
        setMdmId(mdmId);
        if (!TextUtils.isEmpty(imei)) {
            setDeviceId(imei);
        }
        prepare();
        if (!TextUtils.isEmpty(code)) {
            finish(Zcloud.loginWithActivationId(code));
        } else {
            finish(Zcloud.login(user, pass));
        }
    }

    void loginInTune(String tenantId, String userid, String token) {
        setTenantId(tenantId);
        prepare();
        log("loginInTune: token " + (TextUtils.isEmpty(token) ? "absent" : "present"));
        finish(Zcloud.loginWithInTune(userid, tenantId));
    }

    /**
     * Tells the library who is logging in and where to, before the credential goes out.
     */
    private void prepare() {
        log("login: tenant=" + tenantId + " mdmId=" + mdmId + " deviceId=" + deviceId + " acceptor=" + acceptor);
        beginLogin();
        if (!TextUtils.isEmpty(acceptor)) {
            Zcloud.setCommunicationChannel(acceptor);
        }
        if (!TextUtils.isEmpty(tenantId)) {
            Zcloud.setTenantId(tenantId);
        }
        if (!TextUtils.isEmpty(mdmId)) {
            Zcloud.setUniqueMdmId(mdmId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            Zcloud.setUniqueDeviceId(deviceId);
        }
    }

    private void finish(String authToken) {
        loggedIn = !TextUtils.isEmpty(authToken);
        log("\tlogin " + (loggedIn ? "accepted" : "refused"));
        if (listener == null) {
            return;
        }
        if (loggedIn) {
            listener.onLoginSucceeded(authToken, acceptor);
        } else {
            listener.onLoginFailed(ZErrorState.AUTH_FAILED, "The cloud refused the login.");
        }
    }
}
