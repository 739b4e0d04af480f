package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.prinevia.zdeviceevents.DeviceEventsApi;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.smartone.zips.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * A VIEW intent for a local APK opens the installer screen, which has the APK scanned (the rules
 * engine's answer is played here: files named "bad*" are malware) and offers the buttons of the
 * verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipsPackageInstallerTest {
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceEventsApi bus = ZDeviceEvents.getInstance();
    private ListenerHandle rules;

    @Before
    public void playRulesEngine() {
        rules = bus.listen("com.prinevia.dd.runRule", (name, data, cb) -> cb.onCallback(
                "{\"triggered\":" + data.contains("/bad") + ",\"triggerValue\":\"\",\"timeTaken\":1,"
                        + "\"error\":\"\",\"forensicJson\":\"{}\"}"));
    }

    @After
    public void stopRulesEngine() {
        bus.unlisten(rules);
    }

    private File apk(String name) throws IOException {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        return file;
    }

    private ZipsPackageInstaller openAndScan(File apk) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), APK);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ZipsPackageInstaller.class.getName(), handler.activityInfo.name);

        ZipsPackageInstaller screen = Robolectric.buildActivity(ZipsPackageInstaller.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long end = System.currentTimeMillis() + 10_000;
        while (screen.findViewById(R.id.installer_scanning).getVisibility() == View.VISIBLE) {
            assertTrue("scan did not end", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void cleanApkShowsSuccessAndInstallOpensSystemInstaller() throws Exception {
        ZipsPackageInstaller screen = openAndScan(apk("good.apk"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.installer_success).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.install_anyway_button).getVisibility());

        ComponentName system = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(system);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        filter.addDataType(APK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(system, filter);

        screen.findViewById(R.id.install_button).performClick();
        assertEquals(system, shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void malwareShowsWarningAndDeleteRemovesApk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File bad = apk("bad.apk");

        ZipsPackageInstaller screen = openAndScan(bad);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.installer_malware_found).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.install_anyway_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.install_button).getVisibility());

        screen.findViewById(R.id.delete_apk_button).performClick();
        assertFalse(bad.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void abortWhileScanningFinishes() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk("any.apk")), APK);
        ZipsPackageInstaller screen = Robolectric.buildActivity(ZipsPackageInstaller.class, view).setup().get();
        screen.findViewById(R.id.abort_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
