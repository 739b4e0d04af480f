package com.prinevia.zdetection.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.prinevia.zdetection.service.ZPermissionCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZPermissionCheckerTest {

    @Test
    public void checkReportsGrantedAndDenied() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        final List<List<String>> result = new ArrayList<>();

        new ZPermissionChecker(app).checkPermissions(new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)),
                (granted, denied, deniedForever) -> {
                    result.add(granted);
                    result.add(denied);
                    result.add(deniedForever);
                });

        // The system shows the check screen; the user refuses both permissions it asks for.
        Intent shown = shadowOf(app).getNextStartedActivity();
        ZPermissionCheckActivity activity = Robolectric.buildActivity(ZPermissionCheckActivity.class, shown).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)), result);
        assertEquals(1, ZPermissionChecker.getPermissionRequestCount(app, Manifest.permission.RECORD_AUDIO));
    }
}
