package com.prinevia.zdetection.internal.commands;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zlog.ZLog;

/**
 * The cloud names a new communication channel (acceptor): it is stored and handed to the engine.
 */
public class CommunicationChannelCommand implements GenericCommandHandler {

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        String channel = command.getCommunicationChannel().getChannel();
        ZLog.i("Running command: communication channel " + channel);
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        ZDetectionImpl.getInstance().setAcceptor(context, channel);
        com.prinevia.zips.Zcloud.setCommunicationChannel(channel);
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        return Zcloud.generic_command_names.COMMAND_COMMUNICATION_CHANNEL;
    }
}
