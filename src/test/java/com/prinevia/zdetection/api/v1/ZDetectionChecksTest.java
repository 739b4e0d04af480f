package com.prinevia.zdetection.api.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * URL scans and device checks through the rules. The rules engine is a stand-in that runs no
 * rules, so this test answers the rules engine's runRule event the way its rules would: a URL
 * with "phish" in it, and the rooted check, trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class ZDetectionChecksTest {
    private Context context;
    private ListenerHandle rules;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        rules = ZDeviceEvents.getInstance().listen("com.prinevia.dd.runRule", (name, data, callback) -> {
            try {
                JSONObject request = new JSONObject(data);
                String rule = request.getString("internalName");
                boolean triggered = rule.equals("android_rooted")
                        || (rule.equals("zphish_single") && request.getString("url").contains("phish"));
                callback.onCallback(new JSONObject().put("triggered", triggered).put("triggerValue", "")
                        .put("timeTaken", 0).put("error", "").put("forensicJson", "").toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @After
    public void tearDown() {
        ZDeviceEvents.getInstance().unlisten(rules);
    }

    @Test
    public void scanUrlsSortsUrlsBySafetyAndCountsAnEmptyUrlAsSafe() throws Exception {
        final List<?>[] lists = new List<?>[2];
        ZDetection.scanUrls(Arrays.asList("", "https://shop.example/", "https://phish.example/login"), false, new UrlScanResultIF() {
            @Override
            public void onResult(List<String> safeList, List<String> unsafeList) {
                lists[0] = safeList;
                lists[1] = unsafeList;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        for (int i = 0; i < 600 && lists[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("", "https://shop.example/"), lists[0]);
        assertEquals(Arrays.asList("https://phish.example/login"), lists[1]);
    }

    @Test
    public void deviceChecksAnswer() throws Exception {
        FutureTask<Boolean> rooted = new FutureTask<>(() -> ZDetection.isRootedOrJailbroken(context));
        new Thread(rooted).start();
        assertTrue(rooted.get(30, TimeUnit.SECONDS));

        assertFalse(ZDetection.isEmulator(context));
        assertFalse(ZDetection.isAppTampered(context));
        Settings.Secure.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(ZDetection.isDebugged(context));
        assertEquals("4.17.1.13023-Multi", ZDetection.getSdkVersion());

        CountDownLatch checked = new CountDownLatch(1);
        ZDetection.checkDeviceIntegrity(context, checked::countDown);
        assertTrue(checked.await(30, TimeUnit.SECONDS));
    }
}
