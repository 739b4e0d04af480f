package com.prinevia.dangerzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.prinevia.standin.RiskServers;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZonePoint;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DangerZoneManagerTest {

    private static DangerZoneLocation at(double lat, double lng) {
        return new DangerZoneLocation() {
            @Override
            public double getLatitude() {
                return lat;
            }

            @Override
            public double getLongitude() {
                return lng;
            }
        };
    }

    /**
     * Asks for the points between two corners and gives what the listener was told: the outcome,
     * then one line per point.
     */
    private static List<String> pointsBetween(Context context, DangerZoneLocation corner1, DangerZoneLocation corner2)
            throws InterruptedException {
        // The system's part: the request's Wi-Fi scan finds the first point's access point.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("Cafe Free WiFi", "aa:bb:cc:00:00:01", "[ESS]", -50, 2412)));
        List<String> points = new ArrayList<>();
        List<String> outcome = new ArrayList<>();
        ZDetection.getDangerZoneController(context).getPointsByBounds(corner1, corner2, new DangerZoneRequestListener() {
            @Override
            public void onRequestComplete(DZ_REQUEST_TYPE type, List<DangerZonePoint> found) {
                for (DangerZonePoint point : found) {
                    points.add(point.getId() + " " + point.getSsid() + " " + point.getElevatedCount() + " " + point.isInScanList());
                }
                outcome.add("complete " + type);
            }

            @Override
            public void onRequestError(DZ_REQUEST_TYPE type) {
                outcome.add("error " + type);
            }
        });
        // Starting the scan posts its results broadcast to the main looper. On a device a scan
        // takes a while, so the looper runs it only once the scan's receiver is registered.
        Intent scanResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        boolean scanning = false;
        for (int i = 0; i < 3000 && outcome.isEmpty(); i++) {
            Thread.sleep(20);
            scanning |= shadowOf((Application) context).hasReceiverForIntent(scanResults);
            if (scanning) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        outcome.addAll(points);
        return outcome;
    }

    @Test
    public void pointsByBoundsAreTheDangerousPointsInTheArea() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RiskServers.use(context);
        // p2 lies in the area but has no reported threats; p3 is elsewhere.
        assertEquals(List.of("complete REGION", "p1 Cafe Free WiFi 3 true"),
                pointsBetween(context, at(48.80, 2.30), at(48.90, 2.40)));
    }

    @Test
    public void aRefusedRequestIsReportedAsAnError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RiskServers.use(context);
        // Without a token the server answers 401.
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().remove("AUTH_TOKEN").commit();
        assertEquals(List.of("error REGION"), pointsBetween(context, at(48.80, 2.30), at(48.90, 2.40)));
    }
}
