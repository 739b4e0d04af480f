/*
 * Handles the lock command by passing its user message and PIN code to the registered device-admin
 * callback, logging only the message.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

public class LockScreenCommand implements ZipsCommandHandler {

    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_LOCK;
    }

    @Override
    public void handle(final Context context, final ZipsZcloud.zIPSCommand command, final String command_id) {
        ZipsZcloud.zCommandLock lockCommand = command.getLock();
        String userMessage = lockCommand.getUserMsg();
        String pinCode = lockCommand.getPinCode();
        ZLog.i("Running command: Lock Device Screen", "usermsg", userMessage);
        // Without a registered callback the command ends after the log line, and no lock is
        // attempted.
        if (ZDetectionInternal.getDeviceAdminCallback() == null) {
            return;
        }
        ZDetectionInternal.getDeviceAdminCallback().lockDeviceScreen(userMessage, pinCode);
    }
}
