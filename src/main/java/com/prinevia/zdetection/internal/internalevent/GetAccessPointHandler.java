/*
 * Answers the get-access-point event by reading the current Wi-Fi BSSID, SSID, subnet and
 * encryption through WifiHelper. It logs these values and sends them back as a
 * COMMAND_GET_ACCESS_POINT response through Zcloud.notifyZipsCommand.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class GetAccessPointHandler implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_ACCESS_POINT;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent response, String appName) {
        log("handle()");
        String bssid = WifiHelper.getCurrentBSSID(context);
        String ssid = WifiHelper.getCurrentSSID(context);
        String subnet = WifiHelper.getCurrentSubnet(context);
        String encryption = WifiHelper.getCurrentEncryption(context);
        // BSSID defaults to Unknown first so that the SSID fallback on the next line can copy it:
        // when both are empty, both fields are sent as Unknown. Subnet and encryption get no
        // default.
        if(TextUtils.isEmpty(bssid)) bssid = "Unknown";
        if(TextUtils.isEmpty(ssid)) ssid = bssid;

        log("\tbssid: " + bssid);
        log("\tssid: " + ssid);
        log("\tsubnet: " + subnet);
        log("\tencryption: " + encryption);

        // The response is built and sent within this call, so each handled event produces one
        // command notification.
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_ACCESS_POINT,
                ZipsInternal.zIPSCommand.newBuilder()
                        .setResponseGetAccessPoint(ZipsInternal.zCommandGetAccessPoint.newBuilder()
                                .setBssid(bssid)
                                .setSsid(ssid)
                                .setSubnet(subnet)
                                .setEncryption(encryption))
                        .build());
    }

    private static void log (String message){
        ZLog.i("GetAccessPoint: " + message);
    }
}
