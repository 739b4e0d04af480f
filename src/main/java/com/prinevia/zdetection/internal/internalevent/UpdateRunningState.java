/*
 * Logs the running state carried by the update-running-state event and does nothing else.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class UpdateRunningState implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_UPDATE_RUNNING_STATE;
    }

    @Override
    public void handleEvent(Context ctx, ZipsInternal.zIPSEvent event, String eventValue) {
        // The state value is read two levels deep from the event's running-state action and logged
        // as the current_state field.
        ZLog.i("Running command: Update Running State", "current_state", event.getActionUpdateRunningState().getState().getState());
    }
}
