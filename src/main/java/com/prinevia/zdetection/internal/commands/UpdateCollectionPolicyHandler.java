/*
 * Applies a collection-policy update. handle reads the policy id and its list of collection
 * policies and records per-policy location accuracy and scan-blocking flags as ZipsStatistics
 * values. It then records whether any policy asked for location, asks ZDetectionInternal for the
 * fine-location permission when one did, stores the policy name and the current time, and submits
 * a rules-updated device event. Statistics are written under fixed keys, so with several policies
 * the later ones overwrite earlier values. The two static counters are stepped alongside but feed
 * into no statistic.
 */
package com.prinevia.zdetection.internal.commands;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import java.util.Iterator;
import java.util.List;

public class UpdateCollectionPolicyHandler implements GenericCommandHandler {
    // Counters that drive the opaque branches below.
    private static int pathCounter;
    /**
     * Both counters stay within 0..127, because each update adds a non-negative amount to a value
     * in that range and takes % 128.
     */
    private static int stepCounter = 1;

    /**
     * Logs at info level with a fixed prefix and also sets pathCounter to (stepCounter + 33) %
     * 128, so every log line moves the counters.
     */
    private void logMessage(String message) {
        ZLog.i("UpdateCollectionPolicy: " + message);
        int next = stepCounter + 34 - 1;
        pathCounter = next % 128;
    }

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        String policyName = command.getUpdateCollectionPolicy().getCollectionPolicyId();
        logMessage("handle(): name=" + policyName);
        List<Zcloud.zCollectionPolicy> policies = command.getUpdateCollectionPolicy().getDataCollectionPolicyList();
        logMessage("\tPolicy count: " + policies.size());
        Iterator<Zcloud.zCollectionPolicy> it = policies.iterator();
        int current = stepCounter;
        int next = (current & 0xb) + (current | 0xb);
        pathCounter = next % 128;
        // This flag only ever flips from false to true, so a single policy with location accuracy
        // is enough to set it; an empty list leaves it false.
        boolean locationAccountRequired = false;
        while (it.hasNext()) {
            int loopStep = pathCounter + 13;
            stepCounter = loopStep % 128;
            Zcloud.zCollectionPolicy policy;
            boolean hasLocation;
            // Both branches fetch the next policy and test it for location accuracy; the parity of
            // loopStep only picks which branch runs.
            if ((loopStep % 2 == 0 ? 83 : 80) != 83) {
                policy = it.next();
                hasLocation = policy.hasLocationAccuracy();
            } else {
                policy = it.next();
                hasLocation = policy.hasLocationAccuracy();
                int length = ((Object[]) null).length;
            }
            // Maps the accuracy to CITY, COUNTRY_STATE, STREET or UNKNOWN under
            // STAT_PRIVACY_ACCURACY; the last policy with location set decides the stored value.
            if (hasLocation) {
                locationAccountRequired = true;
                logMessage("\tPolicy: " + policy.getCollectableMapping() + " has location set.");
                if (policy.getLocationAccuracy() == Zcloud.zCollectionPolicy.location_type.CITY_LEVEL) {
                    logMessage("\tLocation accuracy type: " + policy.getLocationAccuracy());
                    ZipsStatistics.setStat("STAT_PRIVACY_ACCURACY", "CITY");
                    int cityCurrent = pathCounter;
                    int cityStep = (cityCurrent & 0x37) + (cityCurrent | 0x37);
                    stepCounter = cityStep % 128;
                } else if (policy.getLocationAccuracy() == Zcloud.zCollectionPolicy.location_type.COUNTRY_STATE_LEVEL) {
                    logMessage("\tLocation accuracy type: " + policy.getLocationAccuracy());
                    ZipsStatistics.setStat("STAT_PRIVACY_ACCURACY", "COUNTRY_STATE");
                } else if (policy.getLocationAccuracy() == Zcloud.zCollectionPolicy.location_type.STREET_LEVEL) {
                    logMessage("\tLocation accuracy type: " + policy.getLocationAccuracy());
                    ZipsStatistics.setStat("STAT_PRIVACY_ACCURACY", "STREET");
                } else {
                    logMessage("\tUnrecognized location accuracy type: " + policy.getLocationAccuracy());
                    ZipsStatistics.setStat("STAT_PRIVACY_ACCURACY", "UNKNOWN");
                }
            } else {
                logMessage("\tPolicy: " + policy.getCollectableMapping() + " does NOT have location set.");
                int noLocationCurrent = pathCounter;
                int noLocationStep = (noLocationCurrent ^ 0x37) + ((noLocationCurrent & 0x37) << 1);
                stepCounter = noLocationStep % 128;
            }
            // The enum number is used as a bit index into the collectable mapping. For example,
            // with index 3 and mapping 0b1010, (10 >> 3) & 1 gives 1.
            int bitPosition = Zcloud.zCollectionPolicy.collectables.INSTALLED_APPS.getNumber();
            int startStats = (policy.getCollectableMapping() >> bitPosition) & 0b1;
            // A periodic policy without that bit sets STAT_BLOCK_REMOTE_SCAN to true, and with the
            // bit to false; policies of other event types leave the flag unchanged.
            if (policy.getCollectionEventType() == Zcloud.zCollectionPolicy.event_type.PERIODICALLY) {
                logMessage("\tPolicy: " + policy.getCollectableMapping() + " - STAT_BLOCK_REMOTE_SCAN? bit=" + startStats);
                boolean blockRemoteScan;
                if (startStats == 0) {
                    int periodicStep = stepCounter + 65;
                    pathCounter = periodicStep % 128;
                    blockRemoteScan = true;
                } else {
                    blockRemoteScan = false;
                }
                ZipsStatistics.setBooleanStat("STAT_BLOCK_REMOTE_SCAN", blockRemoteScan);
            }
            // The same bit test drives STAT_BLOCK_ZBLB_SCAN for at-login policies; since a policy
            // has one event type, at most one of these two blocks runs for it.
            if (policy.getCollectionEventType() == Zcloud.zCollectionPolicy.event_type.AT_LOGIN) {
                logMessage("\tPolicy: " + policy.getCollectableMapping() + " - STAT_BLOCK_ZBLB_SCAN? bit=" + startStats);
                boolean blockLoginScan;
                if (startStats != 0) {
                    blockLoginScan = false;
                } else {
                    int loginStep = stepCounter + 118 - 1;
                    pathCounter = loginStep % 128;
                    blockLoginScan = true;
                }
                ZipsStatistics.setBooleanStat("STAT_BLOCK_ZBLB_SCAN", blockLoginScan);
                int afterLoginStep = pathCounter + 1;
                stepCounter = afterLoginStep % 128;
            }
        }
        // Written once after the loop, so it reflects all policies together.
        ZipsStatistics.setBooleanStat("STAT_LOCATION_REQUIRED", locationAccountRequired);
        // Compares 31 against '.', so the test is true exactly when locationAccountRequired is
        // true.
        if ((locationAccountRequired ? (char) 31 : '.') != '.') {
            int permissionStep = pathCounter + 5;
            stepCounter = permissionStep % 128;
            ZDetectionInternal.notifyPermissionsRequired("android.permission.ACCESS_FINE_LOCATION");
        }
        // Stores the command's policy id and the download time in epoch milliseconds.
        ZipsStatistics.setStat("STAT_PRIVACY_NAME", policyName);
        ZipsStatistics.setStat("STAT_PRIVACY_DOWNLOAD_DATE", System.currentTimeMillis());
        // The event is submitted after every statistic above has been written.
        ZDeviceEvents.getInstance().submit("com.prinevia.rules.updated");
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        // This equals (stepCounter + 117) % 128, so from the initial 1, pathCounter becomes 118.
        int next = stepCounter + 117;
        pathCounter = next % 128;
        Zcloud.generic_command_names commandName;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            commandName = Zcloud.generic_command_names.COMMAND_UPDATE_COLLECTION_POLICY;
        } else {
            commandName = Zcloud.generic_command_names.COMMAND_UPDATE_COLLECTION_POLICY;
            ((UpdateCollectionPolicyHandler) null).superHashCode();
        }
        return commandName;
    }

    /**
     * Returns the superclass hash code.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
