package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

/**
 * Answers the engine's request for the last known location with the newest fix any provider
 * has; without a fix (or the permission) only the timestamp is sent.
 */
public class LastKnownLocationHandler implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_GET_LAST_KNOWN_LOCATION;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent event, String message) {
        ZLog.i("GetLastKnownLocation: handle()");
        ZipsInternal.zCommandGetLastKnownLocation.Builder builder = ZipsInternal.zCommandGetLastKnownLocation.newBuilder();
        Location best = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            ZLog.i("GetLastKnownLocation: location permission not granted");
        }
        if (best != null) {
            builder.setLatitude(best.getLatitude()).setLongitude(best.getLongitude()).setAccuracy(best.getAccuracy()).setLocationTime(best.getTime());
        }
        builder.setTimestamp(System.currentTimeMillis());
        Zcloud.notifyZipsCommand(ZipsInternal.zips_command_names.COMMAND_GET_LAST_KNOWN_LOCATION, ZipsInternal.zIPSCommand.newBuilder().setResponseGetLastKnownLocation(builder.build()).build());
    }
}
