/*
 * Answers the get-jailbroken-status event with the result of ZThreatDisposition.isRooted. The
 * result is packed with the current time into a zCommandGetJailbrokenStatus and sent through
 * Zcloud.notifyZipsCommand. The incoming event and message do not affect the reply.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ZThreatDisposition;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class JailbrokenStatusHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_JAILBROKEN_STATUS;
    }

    @Override
    public void handleEvent(Context serviceContext, ZipsInternal.zIPSEvent event, String message) {
        serviceContext.getPackageName();
        // A new ZThreatDisposition is built from the service context for every event.
        boolean isJailbroken = new ZThreatDisposition(serviceContext).isRooted();

        ZLog.i("Running command: Get Jailbroken State: " + isJailbroken);

        // The timestamp is taken after the root check, so it marks when the result was known.
        ZipsInternal.zCommandGetJailbrokenStatus status = ZipsInternal.zCommandGetJailbrokenStatus.newBuilder()
                .setIsJailbroken(isJailbroken)
                .setTimestamp(System.currentTimeMillis())
                .build();

        Zcloud.notifyZipsCommand(
                ZipsInternal.zips_command_names.COMMAND_GET_JAILBROKEN_STATUS, ZipsInternal.zIPSCommand.newBuilder().setResponseGetJailbrokenStatus(status).build()
        );
    }
}
