/*
 * Requests danger-zone points inside the bounds of two locations by starting a background
 * DangerZoneRequest, using the filter mode read from private preferences and first cancelling any
 * earlier request that is still unfinished.
 */
package com.prinevia.dangerzone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneController;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneRequestListener;
import com.prinevia.zlog.ZLog;

public class DangerZoneManager implements DangerZoneController {
    private Context context;
    private DangerZoneRequest task;

    public DangerZoneManager(Context context) {
        log("DangerZoneManager()");
        this.context = context;
    }

    private DangerZoneFilterMode getFilterMode() {
        SharedPreferences pref = this.context.getSharedPreferences("dangerzone_pref", Context.MODE_PRIVATE);
        // Falls back to "paranoid" when no filter mode has been stored.
        String filterMode = pref.getString("filter_mode", "paranoid");
        String value = "getRequestFilterMode(): " + filterMode;
        log(value);
        return DangerZoneFilterMode.fromString(filterMode);
    }

    private static void log(String message) {
        ZLog.i("DangerZoneManager: " + message);
    }

    @Override
    public void getPointsByBounds(DangerZoneLocation location1, DangerZoneLocation location2, DangerZoneRequestListener listener) {
        // Locking on the manager keeps the check, the cancel and the replacement of task together
        // when calls overlap.
        synchronized (this) {
            // A pending or running task counts as unfinished; cancel(true) may also interrupt its
            // worker thread.
            boolean notFinished = this.task != null && task.getStatus() != AsyncTask.Status.FINISHED;
            if (notFinished) {
                log("\tcancelling previous request.");
                task.cancel(true);
            }
            task = new DangerZoneRequest(DangerZoneRequestListener.DZ_REQUEST_TYPE.REGION, getFilterMode(), listener);
            task.setBounds(location1, location2);
            task.execute();
        }
    }
}
