/*
 * Maps the send-message command name to a handler whose handle method ignores its context, command
 * and account arguments. Both methods only advance two static counters shared by every instance,
 * and forCommand returns COMMAND_SEND_MESSAGE.
 */
package com.prinevia.zdetection.internal.commands;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;

public class SendMessageCommandHandler implements GenericCommandHandler {
    // Counters that drive the opaque branches below.
    private static int pathCounter;
    /**
     * Both counters stay within 0..127, because every update adds a non-negative amount to a value
     * in that range and then takes % 128.
     */
    private static int stepCounter = 1;

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        int current = pathCounter;
        // The and-plus-or sum equals current + 45, so a pathCounter of 0 sets stepCounter to 45.
        int next = (current & 0x2d) + (current | 0x2d);
        stepCounter = next % 128;
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        int current = stepCounter;
        // This equals stepCounter + 109, so from the initial 1, pathCounter becomes 110.
        int next = ((current | 0x6d) << 1) - (current ^ 0x6d);
        pathCounter = next % 128;
        Zcloud.generic_command_names commandName = Zcloud.generic_command_names.COMMAND_SEND_MESSAGE;
        int following = pathCounter + 1;
        stepCounter = following % 128;
        if ((following % 2 != 0 ? 0 : 1) != 0) {
            int length = ((Object[]) null).length;
            return commandName;
        }
        return commandName;
    }
}
