package com.prinevia.zdetection.internal.handlers;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

/**
 * Handles one zIPS cloud command; CommandInterpreter finds it by {@link #forCommand()}.
 */
public interface ZipsCommandHandler {
    ZipsZcloud.zips_command_names forCommand();

    void handle(Context context, ZipsZcloud.zIPSCommand command, String commandId) throws Exception;
}
