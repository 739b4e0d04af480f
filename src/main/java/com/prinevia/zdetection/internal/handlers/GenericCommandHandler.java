package com.prinevia.zdetection.internal.handlers;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

/**
 * Handles one generic cloud command; CommandInterpreter finds it by {@link #forCommand()}.
 */
public interface GenericCommandHandler {
    Zcloud.generic_command_names forCommand();

    void handle(Context context, Zcloud.zGeneralCommand command, String commandId);
}
