/*
 * Handles an update-subscription-status command. It logs the state carried by the command and, for
 * the SUBSCRIBED and TRIAL states, notifies ZDetectionInternal with the matching internal
 * SubscriptionState value. Other states are only logged. forCommand returns
 * COMMAND_UPDATE_SUBSCRIPTION_STATE, and both methods step two static counters shared by all
 * instances.
 */
package com.prinevia.zdetection.internal.commands;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.SubscriptionState;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zlog.ZLog;

public class UpdateSubscriptionStatusHandler implements GenericCommandHandler {
    // Counters that drive the opaque branches below.
    private static int pathCounter;
    /**
     * Both counters stay within 0..127, because each update adds a non-negative amount and takes %
     * 128.
     */
    private static int stepCounter = 1;

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        int next = pathCounter + 72 - 1;
        stepCounter = next % 128;
        ZLog.i("Running command: update subscription status");
        ZLog.i(" - Got state : ", command.getUpdateSubscriptionStatus().getState());
        // The state is read from the command again for each comparison; any value other than
        // SUBSCRIBED or TRIAL leads to no notification.
        if (command.getUpdateSubscriptionStatus().getState() == Zcloud.SubscriptionState.SUBSCRIBED) {
            int subscribedStep = pathCounter + 34 - 1;
            stepCounter = subscribedStep % 128;
            // Both branches send the SUBSCRIBED notification; the parity of pathCounter + 33 only
            // picks the branch.
            if (subscribedStep % 2 == 0) {
                ZDetectionInternal.notifySubscriptionChange(SubscriptionState.SUBSCRIBED);
                ((UpdateSubscriptionStatusHandler) null).superHashCode();
            } else {
                ZDetectionInternal.notifySubscriptionChange(SubscriptionState.SUBSCRIBED);
            }
            int current = stepCounter;
            int following = (current & 0x49) + (current | 0x49);
            pathCounter = following % 128;
        } else if (command.getUpdateSubscriptionStatus().getState() == Zcloud.SubscriptionState.TRIAL) {
            int current = pathCounter;
            // This equals pathCounter + 41 before the modulo.
            int trialStep = ((current | 0x29) << 1) - (current ^ 0x29);
            stepCounter = trialStep % 128;
            ZDetectionInternal.notifySubscriptionChange(SubscriptionState.TRIAL);
        }
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        // From the initial pathCounter of 0, stepCounter becomes 39, which is odd.
        int next = pathCounter + 40 - 1;
        stepCounter = next % 128;
        Zcloud.generic_command_names commandName;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            commandName = Zcloud.generic_command_names.COMMAND_UPDATE_SUBSCRIPTION_STATE;
        } else {
            commandName = Zcloud.generic_command_names.COMMAND_UPDATE_SUBSCRIPTION_STATE;
            ((UpdateSubscriptionStatusHandler) null).superHashCode();
        }
        return commandName;
    }

    /**
     * Returns the superclass hash code.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
