/*
 * Answers the list-access-points event by reporting the Wi-Fi scan results held by WifiManager,
 * marking the one the device is connected to, and sends the list back through Zcloud. handleEvent
 * reads only the event's timestamp, for logging, and leaves the work to the static
 * buildWifiAccessPoints. That method first reads the connected BSSID, then copies the last scan
 * results, then appends an extra entry when the current connection has a hidden SSID. Errors while
 * reading connection info or scan results are caught, so the command can go out with an empty
 * list.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class LocationChangedEvent implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_LIST_ACCESSPOINTS;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String eventString) throws IOException, JSONException {
        ZipsInternal.zEventListWifiAccessPoints data = event.getActionListWifiAccessPoints();

        // The event's timestamp is used only in this log line; the reply carries its own timestamp
        // set at build time.
        ZLog.i("Running command: List Wifi Accesspoints",
                "timestamp", new Date(data.getTimestamp()));

        ZipsInternal.zCommandListWifiAccessPoints command = buildWifiAccessPoints(context);
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_LIST_ACCESSPOINTS,
                ZipsInternal.zIPSCommand.newBuilder()
                        .setResponseListWifiAccessPoints(command)
                        .build());
    }

    public static ZipsInternal.zCommandListWifiAccessPoints buildWifiAccessPoints(Context context)
            throws JSONException, IOException {
        // bssidStr is the comparison target for isConnected below; it stays empty when connection
        // info cannot be read, and may be null if getBSSID returns null.
        String bssidStr = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            bssidStr = info.getBSSID();
        } catch (Exception e) {
            bssidStr = "";
        }

        // Copying into a fresh list means a failing or refused getScanResults call leaves an empty
        // list instead of aborting the command.
        List<ScanResult> accessPoints = new ArrayList<ScanResult>();

        try {
            accessPoints.addAll(wifiManager.getScanResults());
        } catch (Throwable e) {
            ZLog.i("ListAccessPoints: " + String.valueOf(e));
        }

        ZipsInternal.AccessPointList.Builder listBuilder = ZipsInternal.AccessPointList.newBuilder();
        for (ScanResult hotspot : accessPoints) {
            ZipsInternal.AccessPointList.AccessPoint.Builder aBuild
                    = ZipsInternal.AccessPointList.AccessPoint.newBuilder();

            aBuild
                    .setBssid(hotspot.BSSID)
                    .setCapabilities(hotspot.capabilities)
                    .setFrequency(hotspot.frequency)
                    .setLevel(hotspot.level)
                    .setSsid(hotspot.SSID)
                    .setIsConnected(hotspot.BSSID.equalsIgnoreCase(bssidStr));

            listBuilder.addAccesspoints(aBuild.build());
        }

        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            // The extra entry for a hidden connection is built from connection info alone, so
            // capabilities, frequency and level are left empty or zero, and it can repeat a
            // scanned entry that has the same BSSID.
            if (info.getHiddenSSID()) {
                //The hotspot is hidden add it to the list as well

                ZipsInternal.AccessPointList.AccessPoint.Builder aBuild
                        = ZipsInternal.AccessPointList.AccessPoint.newBuilder();

                aBuild
                        .setBssid(wifiManager.getConnectionInfo().getBSSID())
                        .setCapabilities("")
                        .setFrequency(0)
                        .setLevel(0)
                        .setSsid(wifiManager.getConnectionInfo().getSSID())
                        .setIsConnected(true);

                listBuilder.addAccesspoints(aBuild.build());
            }
        } catch (Exception e) {
            //Do nothing, the connection info is not available
        }
        //Wrap the list with the command
        ZipsInternal.zCommandListWifiAccessPoints.Builder aCommandBuilder =
                ZipsInternal.zCommandListWifiAccessPoints.newBuilder();

        // Epoch milliseconds at the end of the build, independent of the triggering event's
        // timestamp.
        aCommandBuilder.setTimestamp(System.currentTimeMillis());
        aCommandBuilder.setAplist(listBuilder.build());

        return aCommandBuilder.build();
    }



}
