/*
 * A bound service whose onBind returns a binder implementing the network analytics callback
 * interface. onDataAvailable parses each flow record as JSON and forwards it through
 * Zcloud.notifyZipsCommand as a network flow event. onDeactivateProfile stops the collection named
 * "Z_NETWORK_COLLECTION", and onActivateProfile returns 0 with no other effect. The service and
 * its anonymous binder each keep their own pair of static counters.
 */
package com.prinevia.zips;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.internal.ZipsInternal;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NPAService extends Service {
    // Parity counters; some branches below fault on purpose.
    private static int stateSeed = 1;
    private static int stateCounter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        int state = stateCounter;
        // This equals stateCounter + 105. From 0 the step is 105, so parity is 1 and the stub is
        // returned without the null call. Each bind creates a new binder.
        int step = (state ^ 105) + ((state & 105) << 1);
        stateSeed = step % 128;
        int parity = step % 2 == 0 ? 0 : 1;
        INetworkAnalyticsService.Stub stub = createBinder();
        if (parity == 0) {
            ((NPAService) null).superHashCode();
        }
        int nextState = stateSeed;
        int nextStep = (nextState & 83) + (nextState | 83);
        stateCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return stub;
    }

    private INetworkAnalyticsService.Stub createBinder() {
        INetworkAnalyticsService.Stub binder = new INetworkAnalyticsService.Stub() {
            // These hide the outer service's counters of the same names; the binder's methods
            // update only these.
            private static int stateSeed = 1;
            private static int stateCounter = 0;

            @Override
            public int onActivateProfile(String id, int errCode, String errMsg) {
                String message = "BINDER : profile activated : " + errMsg;
                int state = stateSeed;
                int step = (state ^ 115) + ((state & 115) << 1);
                stateCounter = step % 128;
                int parity = step % 2;
                return 0;
            }

            @Override
            public void onDataAvailable(String uuid, List<String> flowdata) {
                int state = stateCounter;
                int step = (state ^ 61) + ((state & 61) << 1);
                stateSeed = step % 128;
                int parity = step % 2;
                Iterator<String> it = flowdata.iterator();
                int seed = stateSeed;
                int loopStep = ((seed | 33) << 1) - (seed ^ 33);
                stateCounter = loopStep % 128;
                while (true) {
                    int loopParity = loopStep % 2;
                    if (!it.hasNext()) {
                        return;
                    }
                    String next = it.next();
                    try {
                        // A record that is not valid JSON throws JSONException here. The catch
                        // below then skips only that record, and the loop goes on to the next one.
                        JSONObject json = new JSONObject(next);
                        // Every listed key must be present with the right type, or the getter
                        // throws and the whole record is dropped. The timestamp is read from "end"
                        // as an int.
                        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_NETWORK_FLOW_EVENT, ZipsInternal.zIPSCommand.newBuilder().setResponseNetworkFlowEvent(ZipsInternal.zCommandNetworkFlowEvent.newBuilder().setUid(json.getInt("uid")).setPid(json.getInt("pid")).setPuid(json.getInt("puid")).setPpid(json.getInt("ppid")).setSport(json.getInt("sport")).setDport(json.getInt("dport")).setProtocol(json.getInt("protocol")).setSrc(json.getString("src")).setDst(json.getString("dst")).setProcName(json.getString("procname")).setParentProcName(json.getString("parentprocname")).setHostname(json.getString("hostname")).setIface(json.getString("iface")).setTimestamp(json.getInt("end"))).build());
                    } catch (JSONException e) {
                        String message = "BINDER :" + e.toString();
                    }
                    int counter = stateCounter;
                    // Recomputes the step after each record, as counter + 125.
                    loopStep = (counter ^ 125) + ((counter & 125) << 1);
                    stateSeed = loopStep % 128;
                }
            }

            @Override
            public int onDeactivateProfile(String UUID, int status) {
                // The stop call runs first, and its return value is only concatenated into a
                // string.
                String message = "NPA stop return value: " + EnterpriseKnoxManager.getInstance(ZDetectionInternal.getAppContext()).getNetworkAnalytics().stop("Z_NETWORK_COLLECTION");
                int step = stateCounter + 68 - 1;
                stateSeed = step % 128;
                // step = stateCounter + 67. From 0 this is odd and maps to 92, so 0 is returned;
                // an even step divides by zero.
                if ((step % 2 == 0 ? 66 : 92) != 92) {
                    int trap = 64 / 0;
                }
                return 0;
            }
        };
        // From the initial stateSeed of 1, this is 1 + 3 = 4, so stateCounter becomes 4.
        int step = stateSeed + 4 - 1;
        stateCounter = step % 128;
        int parity = step % 2;
        return binder;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
