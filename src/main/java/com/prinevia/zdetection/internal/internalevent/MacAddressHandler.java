package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Answers the engine's request for the Wi-Fi MAC address (of wlan0), empty when the interface
 * has none.
 */
public class MacAddressHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_MAC_ADDRESS;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String message) {
        ZLog.i("GetMacAddress: handle()");
        String mac = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if ("wlan0".equals(networkInterface.getName()) && address != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : address) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            ZLog.i("GetMacAddress: " + e);
        }
        ZipsInternal.zCommandGetMacAddress response = ZipsInternal.zCommandGetMacAddress.newBuilder().setTimestamp(System.currentTimeMillis()).setMacAddress(mac).build();
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_MAC_ADDRESS, ZipsInternal.zIPSCommand.newBuilder().setResponseGetMacAddress(response).build());
    }
}
