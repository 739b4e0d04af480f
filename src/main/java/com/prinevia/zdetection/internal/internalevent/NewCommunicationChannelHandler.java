/*
 * Switches the communication channel when a new one is announced. The event's hostname and port
 * are turned into an HTTPS acceptor URL and passed to ZDetectionImpl.setAcceptor.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class NewCommunicationChannelHandler implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_NEW_COMMUNICATION_CHANNEL;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent response, String appName) {
        ZipsInternal.zEventNewCommunicationChannel event = response.getActionNewCommunicationChannel();
        String acceptor = "https://" + event.getHostname() + ":" + event.getPort() + "/srx";
        log("handle(): url=" + acceptor);

        // change communication channel
        ZDetectionImpl.getInstance().setAcceptor(context, acceptor);
    }

    private static void log (String message){
        ZLog.i("CommunicationChannelChange: " + message);
    }
}
