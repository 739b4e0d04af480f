package com.prinevia.zdetection.internal.commands;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zlog.ZLog;

/**
 * The cloud logs the device out: the stored login configuration is removed and the login stops.
 */
public class LogoutCommand implements GenericCommandHandler {

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        ZLog.i("Running command: logout");
        removeAllConfigs(context);
        ZDetectionImpl impl = ZDetectionImpl.getInstance();
        impl.logout();
        impl.updateStates(ZCloudState.NOT_RUNNING, null, ZErrorState.LOGGED_OUT);
    }

    /**
     * Removes the licence, the auth token and the communication channel, so the next login starts
     * from nothing.
     */
    public void removeAllConfigs(Context context) {
        ZLog.i("LogoutCommand: removing all configs");
        context.getSharedPreferences("zconfig", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit()
                .remove("AUTH_TOKEN").remove("COMMUNICATION_CHANNEL").apply();
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        return Zcloud.generic_command_names.COMMAND_LOGOUT;
    }
}
