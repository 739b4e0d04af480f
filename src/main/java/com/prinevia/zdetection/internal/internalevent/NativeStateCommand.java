/*
 * Handles the native engine's state-update event. It reads the reported native state from the
 * incoming event, logs it, turns it into a ZEngineState and pushes that to the ZDetectionImpl
 * singleton. Two static counters, shared by every instance, are rewritten modulo 128 in
 * getEventName, handleEvent and setEngineState, so their values depend on the whole sequence of
 * calls.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class NativeStateCommand implements ZipsEventHandler {
    // Flow counters; their parity selects deliberate fault branches.
    private static int stateCounter = 0;
    private static int scratchCounter = 1;

    public NativeStateCommand() {
    }

    /**
     * Returns the same event kind, EVENT_UPDATE_NATIVE_STATE, whatever the counters hold.
     */
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        int step = scratchCounter + 1;
        stateCounter = step % 128;
        if (step % 2 != 0) {
            int fault = 18 / 0;
        }
        stateCounter = (scratchCounter + 49) % 128;
        return ZipsInternal.zips_event_names.EVENT_UPDATE_NATIVE_STATE;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent zIPSEvent, String callbackData) {
        int step = stateCounter + 9;
        scratchCounter = step % 128;
        // The state payload is read once, and its getState value drives both the log line and the
        // switch below.
        ZipsInternal.zEventUpdateNativeState command = zIPSEvent.getActionUpdateNativeState();
        if (step % 2 != 0) {
            ZLog.i("Running command: UpdateNativeState", new Object[]{"state", command.getState()});
        } else {
            // Logs the same message as the branch above, but with a five-slot array that holds the
            // state at index 0, the "state" label at index 1 and nulls after that.
            Object[] args = new Object[5];
            args[1] = "state";
            args[0] = command.getState();
            ZLog.i("Running command: UpdateNativeState", args);
        }
        switch(command.getState()) {
            case DETECTION_ENGINE_NOT_RUNNING:
                ZLog.i("UpdateNativeState: NOT_DETECTING");
                this.setEngineState(context, ZEngineState.NOT_DETECTING);
                stateCounter = (scratchCounter + 0x41) % 128;
                break;
            case DETECTION_ENGINE_RUNNING:
                ZLog.i("UpdateNativeState: DETECTING");
                this.setEngineState(context, ZEngineState.DETECTING);
                scratchCounter = (stateCounter + 5) % 128;
                break;
            case DETECTION_ENGINE_UPDATING:
                ZLog.i("UpdateNativeState: UPDATING");
                this.setEngineState(context, ZEngineState.UPDATING);
                scratchCounter = (stateCounter + 0xb) % 128;
                break;
            // A failed start is reported as NOT_DETECTING, so listeners see the same engine state
            // as for a stopped engine.
            case DETECTION_ENGINE_FAIL_TO_START:
                ZLog.i("UpdateNativeState: FAIL_TO_START");
                this.setEngineState(context, ZEngineState.NOT_DETECTING);
                break;
            // Any other native state leaves the engine state unchanged; only the log line above is
            // written.
            default:
                break;
        }

        step = stateCounter + 0x5b;
        scratchCounter = step % 128;
        if (step % 2 == 0) {
            int fault = 29 / 0;
        }
    }

    /**
     * Forwards only the engine state; the first and third arguments of updateStates are passed as
     * null.
     */
    private void setEngineState(Context context, ZEngineState state) {
        scratchCounter = (stateCounter + 0x17) % 128;
        ZDetectionImpl.getInstance().updateStates(null, state, null);
        stateCounter = (scratchCounter + 0x65) % 128;
    }
}
