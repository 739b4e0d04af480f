package com.prinevia.zdetection.internal.commands;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zlog.ZLog;

/**
 * The cloud reports an error: it becomes the detection state's error, the other states stay.
 */
public class ErrorOccuredCommand implements GenericCommandHandler {

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        Zcloud.zCommandErrorOccured error = command.getErrorOccured();
        ZLog.i("Running command: error occured", "code", error.getErrorCode(), "message", error.getErrorMessage());
        ZDetectionImpl.getInstance().updateStates(null, null, ZErrorState.CONNECTION_ERROR);
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        return Zcloud.generic_command_names.COMMAND_ERROR_OCCURED;
    }
}
