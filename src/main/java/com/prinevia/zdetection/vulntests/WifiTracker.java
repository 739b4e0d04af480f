/*
 * Records Wi-Fi connections in a content-provider table through Cupboard, keyed by BSSID, and
 * reports connects and disconnects to ZDetectionInternal and the stats store. checkWifi looks up
 * the row for a BSSID, then inserts a new row or refreshes the stored one, and remembers its
 * bssid; handleDisconnect uses that value to find the row, stamps the disconnect time and clears
 * it. Rows are decrypted before their fields are read or changed and encrypted again before being
 * written.
 */
package com.prinevia.zdetection.vulntests;

import android.content.ContentValues;
import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

import java.util.concurrent.TimeUnit;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * There is one shared instance, so lastWifiBSSID links the connect seen by checkWifi to the next
 * disconnect seen by handleDisconnect. It is held only in memory.
 */
public class WifiTracker {

    /**
     * null means no recorded connection is waiting for a disconnect.
     */
    private String lastWifiBSSID = null;


    public static final WifiTracker INSTANCE=new WifiTracker();

    private WifiTracker() {}

    private static void logMessage(String message, Object... messageFormat) {
        ZLog.i("ZWifiTracker: " + message, messageFormat);
    }

    /**
     * When nothing was recorded or the row is gone, only an empty-string disconnect is reported
     * and no row is written.
     */
    void handleDisconnect(Context context) {
        logMessage("Current Wifi disconnected: lastWifiBSSID=" + lastWifiBSSID);
        // A stored BSSID means a connection was recorded by checkWifi.
        if (lastWifiBSSID != null) {

            // The lookup URI is the Wi-Fi content URI plus "bssid" and the remembered value; get()
            // yields the first match or null.
            WifiConnection dbWifiConnection = cupboard().withContext(context).query(ZDetectionProvider.getContentUriWifi(context).buildUpon().appendPath("bssid").appendPath(lastWifiBSSID).build(), WifiConnection.class)
                    .get();
            // No stored entry; still report the disconnect
            if (dbWifiConnection == null) {
                ZDetectionInternal.notifyNetworkDisconnect("");
                return;
            }

            // Fields are decrypted so the plain bssid and ssid can be reported, then encrypted
            // again before toContentValues writes them back.
            dbWifiConnection.decrypt();
            dbWifiConnection.disconnectTime = System.currentTimeMillis();

            ZDetectionInternal.notifyNetworkDisconnect(dbWifiConnection.bssid);
            ZipsStatistics.setStat("STAT_WIFI_DISCONNECTED", dbWifiConnection.disconnectTime);
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "WiFi Disconnect: " + dbWifiConnection.ssid);
            dbWifiConnection.encrypt();

            ContentValues values = cupboard().withEntity(WifiConnection.class).toContentValues(dbWifiConnection);
            // The update is limited to the row's own _id, taken from the queried row.
            cupboard().withContext(context).update(ZDetectionProvider.getContentUriWifi(context), values, "_id = ?", dbWifiConnection._id.toString());
            // The early return above leaves the value set, so a later disconnect queries the same
            // BSSID again.
            lastWifiBSSID = null;
        } else {
            ZDetectionInternal.notifyNetworkDisconnect("");
        }
    }

    public void checkWifi(Context context, String bssid, String ssid, String shortIpAddress, String dnsServer1, String dnsServer2) {
        logMessage("checkWifi(): " + ssid + "," + bssid);
        WifiConnection currentWifiConnection = new WifiConnection(bssid, ssid, shortIpAddress, dnsServer1, dnsServer2);
        logMessage("\tSearching for a previous WifiConnection entry: " + currentWifiConnection.bssid);

        // The path uses getEncryptedBssid() because rows are written only after encrypt().
        WifiConnection dbWifiConnection = cupboard().withContext(context).query(ZDetectionProvider.getContentUriWifi(context).buildUpon().appendPath("bssid").appendPath(currentWifiConnection.getEncryptedBssid())
                .build(), WifiConnection.class).get();

        if (dbWifiConnection != null) {
            dbWifiConnection.decrypt();

            // Found a previous connection
            logMessage("\tFound a previous connection this wifi: ");
            logMessage("\tSSID: " + dbWifiConnection.ssid);
            logMessage("\tBSSID: " + dbWifiConnection.bssid);
            logMessage("\tDisconnect Time: " + dbWifiConnection.disconnectTime);
            logMessage("\tConnect Time: " + dbWifiConnection.connectTime);
            // connectTime is the stored time of the previous connect; e.g. stored 1,000,000 with
            // now 1,003,000 gives 3,000 ms.
            final long timeSinceLastConnect = System.currentTimeMillis() - dbWifiConnection.connectTime;
            logMessage("\tTime between connections: " + timeSinceLastConnect);

            // Skip entries that never disconnected and reconnected within five seconds
            final boolean doNotSendForDupeEvent = dbWifiConnection.disconnectTime <= 0 && timeSinceLastConnect <= TimeUnit.SECONDS.toMillis(5);

            if (doNotSendForDupeEvent) {
                // Keep the stored row, written back as it is, instead of inserting a second one
                currentWifiConnection = dbWifiConnection;
                logMessage("\tThis connection never disconnected or reconnected too quickly -- so no need to process again.");
            } else {

                logMessage("\tRunning checks on this WiFi");

                // Setting disconnectTime to 0 marks the row as connected, which the duplicate test
                // reads on the next call.
                dbWifiConnection.disconnectTime = 0;
                dbWifiConnection.connectTime = System.currentTimeMillis();
                ZipsStatistics.setStat("STAT_WIFI_CONNECTED", dbWifiConnection.connectTime);
                ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "WiFi Connected: " + dbWifiConnection.bssid);
                // false marks a BSSID already in the table; the new-network branch passes true.
                ZDetectionInternal.notifyNetworkConnect(dbWifiConnection.bssid, false);

                // Reuse the stored row so it gets updated
                currentWifiConnection = dbWifiConnection;
            }
        } else {
            logMessage("\tThis is a new WiFi -- running checks.");
            ZipsStatistics.setStat("STAT_WIFI_CONNECTED", currentWifiConnection.connectTime);
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "WiFi Connected: " + currentWifiConnection.ssid);
            ZDetectionInternal.notifyNetworkConnect(currentWifiConnection.bssid, true);
        }

        currentWifiConnection.encrypt();
        // A row read from the table has an _id and is updated in place; an object without one is
        // inserted with put.
        if (currentWifiConnection._id != null) {
            ContentValues values = cupboard().withEntity(WifiConnection.class).toContentValues(currentWifiConnection);
            cupboard().withContext(context).update(ZDetectionProvider.getContentUriWifi(context), values, "_id = ?", currentWifiConnection._id.toString());
        } else {
            cupboard().withContext(context).put(ZDetectionProvider.getContentUriWifi(context), currentWifiConnection);
        }

        // Read after encrypt(), so the remembered value is in the stored form handleDisconnect
        // appends to its path; the duplicate branch sets it too.
        lastWifiBSSID = currentWifiConnection.bssid;
    }


}
