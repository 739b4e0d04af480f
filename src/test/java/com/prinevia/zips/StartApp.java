package com.prinevia.zips;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import com.prinevia.standin.RiskServers;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: Robolectric creates ZipsApp from the manifest; this does the
 * system's part (BOOT_COMPLETED) and prints what the app reports. Run with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started: " + app.getClass().getName());
        System.out.println("ZDetection initialised: " + ZDetectionInternal.hasZDetectionStarted()
                + ", configuration: " + ZDetectionInternal.getConfiguration().getClass().getSimpleName());
        // A device without managed configuration gives empty restrictions; Robolectric's give none.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        // The cloud's app-risk and danger-zone servers: the stand-in on 127.0.0.1.
        RiskServers.use(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("detection state: " + ZDetectionInternal.getDetectionState());
        for (ZLogEntry entry : ZDetection.getLogs(app)) {
            System.out.println("log: " + entry);
        }
    }
}
