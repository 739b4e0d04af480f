/*
 * Routes events raised by the native zips layer to handler objects keyed by event name. The
 * constructor registers one instance of each handler class, and each handler supplies its own key
 * through getEventName(), so handlers that share a name run in registration order. dispatchEvent
 * looks up the list for a name, logs a warning when there is none, and otherwise calls every
 * handler with the context and event data. registerEventHandler is private and is called only from
 * the constructor, so the table is fixed once the object is built.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.internal.internalevent.BatteryChangedEvent;
import com.prinevia.zdetection.internal.internalevent.BaseStationHandler;
import com.prinevia.zdetection.internal.internalevent.ApplicationInfoHandler;
import com.prinevia.zdetection.internal.internalevent.CheckSystemTampering;
import com.prinevia.zdetection.internal.internalevent.CheckVulnerabilities;
import com.prinevia.zdetection.internal.internalevent.ContentProviderSettingsHandler;
import com.prinevia.zdetection.internal.internalevent.DisplayMessageHandler;
import com.prinevia.zdetection.internal.internalevent.EnableDeviceAdminHandler;
import com.prinevia.zdetection.internal.internalevent.FileDownloadedHandler;
import com.prinevia.zdetection.internal.internalevent.GetAccessPointHandler;
import com.prinevia.zdetection.internal.internalevent.GetApplicationDetailsHandler;
import com.prinevia.zdetection.internal.internalevent.GetVersionData;
import com.prinevia.zdetection.internal.internalevent.JailbrokenStatusHandler;
import com.prinevia.zdetection.internal.internalevent.LastKnownLocationHandler;
import com.prinevia.zdetection.internal.internalevent.LocationChangedEvent;
import com.prinevia.zdetection.internal.internalevent.MacAddressHandler;
import com.prinevia.zdetection.internal.internalevent.MitigateThreatCommand;
import com.prinevia.zdetection.internal.internalevent.NativeStateCommand;
import com.prinevia.zdetection.internal.internalevent.NewCommunicationChannelHandler;
import com.prinevia.zdetection.internal.internalevent.PhoneNumberHandler;
import com.prinevia.zdetection.internal.internalevent.ProxySettingsHandler;
import com.prinevia.zdetection.internal.internalevent.SetPublicKeyHashesCommand;
import com.prinevia.zdetection.internal.internalevent.ThreatMitigationImpl;
import com.prinevia.zdetection.internal.internalevent.UpdateCloudUrls;
import com.prinevia.zdetection.internal.internalevent.UpdateRunningState;
import com.prinevia.zdetection.internal.internalevent.UsbConnectedEvent;
import com.prinevia.zdetection.internal.internalevent.WifiIpAddressHandler;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The EventDispatcher routes events from zips native to the handlers registered for each event name.
 */
public class EventDispatcher {

    /**
     * Maps each event name to its handlers in registration order; a name with no registered
     * handler has no entry.
     */
    private final Map<ZipsInternal.zips_event_names, List<ZipsEventHandler>> eventHandlers = new HashMap<>();

    // region initializeEventFactory
    public EventDispatcher() {

        // Several handlers may report the same event name; they are then called in the order
        // listed here.
        registerEventHandler(new CheckVulnerabilities());
        registerEventHandler(new NewCommunicationChannelHandler());
        registerEventHandler(new DisplayMessageHandler());
        registerEventHandler(new EnableDeviceAdminHandler());
        registerEventHandler(new GetAccessPointHandler());
        registerEventHandler(new BaseStationHandler());
        registerEventHandler(new LastKnownLocationHandler());
        registerEventHandler(new MacAddressHandler());
        registerEventHandler(new PhoneNumberHandler());
        registerEventHandler(new GetVersionData());
        registerEventHandler(new LocationChangedEvent());
        registerEventHandler(new BatteryChangedEvent());
        registerEventHandler(new ThreatMitigationImpl());
        registerEventHandler(new NativeStateCommand());
        registerEventHandler(new UpdateRunningState());
        registerEventHandler(new ContentProviderSettingsHandler());
        registerEventHandler(new UpdateCloudUrls());
        registerEventHandler(new GetApplicationDetailsHandler());
        registerEventHandler(new ProxySettingsHandler());
        registerEventHandler(new FileDownloadedHandler());
        registerEventHandler(new ApplicationInfoHandler());
        registerEventHandler(new CheckSystemTampering());
        registerEventHandler(new MitigateThreatCommand());
        registerEventHandler(new SetPublicKeyHashesCommand());
        registerEventHandler(new WifiIpAddressHandler());
        registerEventHandler(new UsbConnectedEvent());
        registerEventHandler(new JailbrokenStatusHandler());

    }
    // endregion

    /**
     * Registers the zips event handlers.
     */
    private void registerEventHandler(ZipsEventHandler handler) {

        // The key comes from the handler's own getEventName(), not from anything passed in by the
        // caller.
        List<ZipsEventHandler> handlers = eventHandlers.get(handler.getEventName());

        if (handlers == null) {
            handlers = new ArrayList<>();
            eventHandlers.put(handler.getEventName(), handlers);
        }
        // Appending rather than replacing lets more than one handler react to the same event.
        handlers.add(handler);
    }

    public void dispatchEvent(Context context, ZipsInternal.zips_event_names eventName, ZipsInternal.zIPSEvent data) throws Exception {

        List<ZipsEventHandler> eventHandlerList = eventHandlers.get(eventName);

        // Both a missing entry and an empty list count as an unknown event, which is only logged;
        // nothing is thrown and no handler runs.
        if (eventHandlerList == null || eventHandlerList.isEmpty()) {

            ZLog.w("Unknown event from zips native", "event", eventName);

        } else {

            for (ZipsEventHandler eventHandler : eventHandlerList) {
                // The third argument is always null here; an exception from one handler propagates
                // to the caller and the handlers after it are not called.
                eventHandler.handleEvent(context, data, null);
            }
        }
    }
}
