package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

/**
 * Answers the engine's request for the Wi-Fi IP address in dotted form, "0.0.0.0" when not
 * connected.
 */
public class WifiIpAddressHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_WIFI_IP_ADDRESS;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String message) {
        ZLog.i("GetWifiIpAddress: handle()");
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        // WifiInfo keeps the address in network byte order, lowest byte first.
        String address = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        ZipsInternal.zCommandGetWifiIpAddress response = ZipsInternal.zCommandGetWifiIpAddress.newBuilder().setTimestamp(System.currentTimeMillis()).setIpAddress(address).build();
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_WIFI_IP_ADDRESS, ZipsInternal.zIPSCommand.newBuilder().setResponseGetWifiIpAddress(response).build());
    }
}
