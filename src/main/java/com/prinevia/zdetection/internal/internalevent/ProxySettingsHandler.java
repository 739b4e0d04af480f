package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

/**
 * Answers the engine's request for the proxy in force (the default network's HTTP proxy); host
 * and port stay empty when there is none.
 */
public class ProxySettingsHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_PROXY_SETTINGS;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String message) {
        ZLog.i("GetProxySettings: handle()");
        ZipsInternal.zCommandGetProxySettings.Builder builder = ZipsInternal.zCommandGetProxySettings.newBuilder();
        ProxyInfo proxy = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getDefaultProxy();
        if (proxy != null && proxy.getHost() != null) {
            builder.setHost(proxy.getHost()).setPort(proxy.getPort());
        }
        builder.setTimestamp(System.currentTimeMillis());
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_PROXY_SETTINGS, ZipsInternal.zIPSCommand.newBuilder().setResponseGetProxySettings(builder.build()).build());
    }
}
