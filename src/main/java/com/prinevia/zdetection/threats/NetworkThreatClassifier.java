/*
 * Reads the stored network threats through the content provider and turns them into a
 * NetworkThreatClassification. Mitigated threats are added as inactive. calculate builds a fresh
 * classification on each call and sets the calculated flag only when the whole load finishes.
 * getClassification returns the cached result, and runs calculate again while no load has
 * succeeded, so a failed database open is retried on the next request.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zlog.ZLog;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Classifies the stored network threats, tracking the critical and elevated ones.
 */

public class NetworkThreatClassifier {
    private static final String TAG = "NetworkThreatClassifier";
    private NetworkThreatClassification networkThreatClassification;
    private final Context context;
    /**
     * Stays false until a calculate run reaches its end, and drops back to false if a later run
     * fails.
     */
    private boolean calculated = false;

    public NetworkThreatClassifier(Context context) {
        this.context = context;
    }

    private static void info(String format, Object... args) {
        ZLog.i(TAG + ": " + format, args);
    }

    /**
     * Loads the stored network threats and classifies them
     */
    public void calculate() {
        boolean didWork = false;
        // Replacing the instance first means a failed load leaves an empty classification instead
        // of the previous results.
        this.networkThreatClassification = new NetworkThreatClassification();
        try {
            WifiConnection wifiConnection = new WifiConnection(WifiHelper.getCurrentBSSID(context), WifiHelper.getCurrentSSID(context), WifiHelper.getCurrentGateway(context), "", "");
            // The connection is encrypted before the lookup, so the encrypted bssid value goes
            // into the query path.
            wifiConnection.encrypt();

            // Get wifiConnection object associated with this BSSID
            wifiConnection = CupboardFactory.cupboard().withContext(context).query(ZDetectionProvider
                    .getContentUriWifi(context).buildUpon()
                    .appendPath("bssid")
                    .appendPath(wifiConnection.bssid)
                    .build(), WifiConnection.class).get();
            // The lookup finds nothing when no row matches that bssid, so decryption only runs
            // when one is found.
            if (wifiConnection != null) {
                wifiConnection.decrypt();
            }

            List<Threat> networkThreats = CupboardFactory.cupboard().withContext(context).query(ZDetectionProvider.getContentUriThreatsNetwork(context), Threat.class).list();
            for (Threat threat : networkThreats) {
                // Mitigated threats are recorded as well, marked as inactive
                boolean isActiveThreat = !threat.isMitigated();
                networkThreatClassification.addThreat(threat, isActiveThreat);
            }
            didWork = true;
        } catch (SQLiteCantOpenDatabaseException e) {
            // the threat database could not be loaded
        }
        // Set only after the loop, so an exception while opening the database leaves calculated
        // false.
        this.calculated = didWork;
    }

    public NetworkThreatClassification getClassification() {
        // A null instance or a failed or missing calculation triggers a reload; once a load
        // succeeds, later calls return the same cached object without querying again.
        if ((this.networkThreatClassification == null) || !this.calculated) {
            this.networkThreatClassification = new NetworkThreatClassification();
            calculate();
        }
        return this.networkThreatClassification;
    }
}
