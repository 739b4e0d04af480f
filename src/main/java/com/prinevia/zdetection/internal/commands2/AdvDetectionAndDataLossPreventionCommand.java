/*
 * Handles the cloud command that turns Knox MTD licensing on or off and then applies data loss
 * prevention actions, but only on devices that support Knox MTD. When the flag is on and MTD is
 * not yet active, it stores the advanced MTD key and then either activates the license (device
 * admin enabled) or asks the host for the device admin and knox permissions. When the flag is off
 * and MTD is active, the license is deactivated. When the flag is on and MTD is active, an
 * ACTIVATED state event is reported.
 */
package com.prinevia.zdetection.internal.commands2;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.knox.KnoxWrapper;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Command designed to handle setup of the KNOX MTD license and the data loss prevention actions.
 */
public class AdvDetectionAndDataLossPreventionCommand implements ZipsCommandHandler {

    private static void logMessage(String message) {
        ZLog.i("[ZKNOX] AdvDetectionAndDataLossPrevention: " + message);
    }

    /**
     * Obtain the ZIPS command that this class understands.
     *
     * @return ZIPS Command supported.
     */
    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        return ZipsZcloud.zips_command_names.COMMAND_ADV_DETECTION_AND_DATA_LOSS_PREVENTION;
    }

    /**
     * Triggered to take action in reference to the current Prinevia ZIPS command received.
     *
     * @param context Application Context.
     * @param command IPS zIPSCommand received.
     * @param payload Payload extracted from command.
     */
    @Override
    public void handle(Context context, ZipsZcloud.zIPSCommand command, String payload) {
        logMessage("handle()");

        // On devices without Knox MTD support the whole command is ignored, including its data
        // loss prevention actions.
        if (KnoxWrapper.isKnoxMtdSupported()) {
            logMessage("KNOX MTD flag : " + command.getAdvDetectionAndDataLossPrevention().getKnoxMtdEnabled());
            if (command.getAdvDetectionAndDataLossPrevention().getKnoxMtdEnabled()) {
                if (!KnoxManager.isMtdActivated(context)) {
                    // The key is stored before the device admin check, so it is saved on both
                    // branches below, including the one that only requests permissions.
                    KnoxManager.setApiKey(context, command.getAdvDetectionAndDataLossPrevention().getKnoxMtdKey(),
                            KnoxManager.KnoxKeyType.ADVANCED_MTD);

                    logMessage("got key");
                    // A null callback is treated the same as device admin being disabled.
                    if (ZDetectionInternal.getDeviceAdminCallback() == null || !ZDetectionInternal.getDeviceAdminCallback().isDeviceAdminEnabled()) {
                        List<String> permissions = new ArrayList<>();

                        logMessage("\tFound Knox Action and this is a Knox device. Adding permissions.");
                        // Both permissions are added only while the knox permission's request
                        // count is zero or less; otherwise the list stays empty and no
                        // notification is sent.
                        if (ZPermissionChecker.getPermissionRequestCount(context, "prinevia.mock.permission.knox") <= 0) {
                            permissions.add("prinevia.mock.permission.deviceadmin");
                            permissions.add("prinevia.mock.permission.knox");
                        }

                        if (!permissions.isEmpty()) {
                            ZDetectionInternal.notifyPermissionsRequired(permissions.toArray(new String[0]));
                        }
                    } else {
                        KnoxManager.activateLicense(context.getApplicationContext());
                    }
                }
            }

            if (!command.getAdvDetectionAndDataLossPrevention().getKnoxMtdEnabled() && KnoxManager.isMtdActivated(context)) {
                logMessage("got deactivation command");
                KnoxManager.deActivateLicense(context);
            }

            // Report the activated state when MTD is enabled and already active
            if (command.getAdvDetectionAndDataLossPrevention().getKnoxMtdEnabled() && KnoxManager.isMtdActivated(context)) {
                // MTD activation is read again here, so if activateLicense above leaves MTD
                // active, the event is sent in this same call.
                logMessage("sending activation event");
                KnoxManager.sendKnoxStateEvent(context, Zcloud.zEventKnoxMtdStateUpdate.KnoxStateType.ACTIVATED, "");
            }

            // Runs for every command on a supported device, whatever the MTD flag or activation
            // outcome.
            KnoxManager.updateDataLossPreventionActions(context, command.getAdvDetectionAndDataLossPrevention());
        }
    }
}
