/*
 * Answers the get-application-details event by sending back the package name of the context's app,
 * together with the current time in milliseconds, as a COMMAND_GET_APPLICATION_DETAILS response.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class GetApplicationDetailsHandler implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_APPLICATION_DETAILS;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent response, String appName) {
        ZLog.i("Running command: Get Application Details");

        // send the package name
        ZipsInternal.zCommandGetApplicationDetails details = ZipsInternal.zCommandGetApplicationDetails
                .newBuilder()
                .setApplicationBundleId(context.getPackageName())
                .setTimestamp(System.currentTimeMillis())
                .build();

        // Only the details message is set on the command. Its timestamp records when the reply was
        // built, not when the event arrived.
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_APPLICATION_DETAILS,
                ZipsInternal.zIPSCommand.newBuilder()
                        .setResponseGetApplicationDetails(details)
                        .build());
    }
}
