package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;

/**
 * Applies login results to the engine: the token, the acceptor, the login date and the cloud
 * state.
 */
class LoginStateListener implements LoginFlow.LoginListener {
    private final ZDetectionImpl owner;

    LoginStateListener(ZDetectionImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginStarted() {
        owner.updateStates(ZCloudState.AUTHENTICATING, null, ZErrorState.NO_ERROR);
    }

    @Override
    public void onLoginSucceeded(String authToken, String acceptor) {
        Context context = owner.getAppContext();
        owner.saveAuthToken(context, authToken);
        owner.setAcceptor(context, acceptor);
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit()
                .putLong("last_login_date", System.currentTimeMillis()).apply();
        owner.updateStates(ZCloudState.RUNNING, null, ZErrorState.NO_ERROR);
    }

    @Override
    public void onLoginFailed(ZErrorState error, String message) {
        ZDetectionImpl.logInfo("login failed: " + error + " " + message);
        owner.updateDetectionState(ZCloudState.NOT_RUNNING, null, error, message);
    }
}
