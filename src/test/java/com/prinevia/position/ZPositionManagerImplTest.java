package com.prinevia.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZPositionManagerImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private final List<ZPosition> received = new ArrayList<>();
    private final ZPositionListener listener = new ZPositionListener() {
        @Override
        public void onPositionChanged(ZPosition position) {
            received.add(position);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    @Before
    public void enableGps() {
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void givesLastKnownPositionAndDeliversUpdatesUntilRemoved() {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.85, 2.35, 1000L));
        ZPositionManagerImpl manager = new ZPositionManagerImpl(context);
        ZPosition last = manager.getLastKnownPosition(LocationManager.GPS_PROVIDER);
        assertEquals(48.85, last.getLatitude(), 1e-9);
        assertEquals(1000L, last.getTime());

        // Asked for twice, the listener is registered once and gets each fix once.
        assertTrue(manager.requestUpdates(listener, 0, 0));
        assertTrue(manager.requestUpdates(listener, 0, 0));
        locations.simulateLocation(fix(43.30, 5.37, 2000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(5.37, received.get(0).getLongitude(), 1e-9);
        assertEquals(2000L, received.get(0).getTime());

        // No minimum time or distance was asked for, so a fix at once and a metre away comes too.
        locations.simulateLocation(fix(43.30001, 5.37, 2001L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());

        manager.removeUpdates(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        locations.simulateLocation(fix(45.76, 4.83, 3000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }
}
