package com.prinevia.zdetection.internal.commands;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zlog.ZLog;

/**
 * The cloud's answer to a login: on success the auth token is kept and the cloud runs; otherwise
 * the login has failed.
 */
public class LoginResponseCommand implements GenericCommandHandler {

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        Zcloud.zCommandLoginResponse response = command.getLoginResponse();
        ZLog.i("Running command: login response", "success", response.getSuccess());
        ZDetectionImpl impl = ZDetectionImpl.getInstance();
        if (response.getSuccess()) {
            if (!TextUtils.isEmpty(response.getAuthToken())) {
                impl.saveAuthToken(context, response.getAuthToken());
            }
            impl.updateStates(ZCloudState.RUNNING, null, ZErrorState.NO_ERROR);
        } else {
            impl.updateStates(ZCloudState.NOT_RUNNING, null, ZErrorState.AUTH_FAILED);
        }
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        return Zcloud.generic_command_names.COMMAND_LOGIN_RESPONSE;
    }
}
