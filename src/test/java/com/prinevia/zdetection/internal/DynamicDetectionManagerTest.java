package com.prinevia.zdetection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.prinevia.standin.SentMessages;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The rules engine as detection start sets it up (DynamicDetectionManager), driven through
 * ZDetection and the rules-engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetectionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final SentMessages sent = new SentMessages();

    @Before
    public void startDetecting() throws Exception {
        // Detection an earlier test left running holds that test's Application, which Robolectric
        // has dropped: stop what can be stopped and start from a new manager, as a new process does.
        Field helper = ZDetectionImpl.class.getDeclaredField("detectionHelper");
        helper.setAccessible(true);
        try {
            ((DynamicDetectionManager) helper.get(ZDetectionImpl.getInstance())).stop();
        } catch (IllegalArgumentException receiverOfAnOldApplication) {
            // its listeners are gone by then
        }
        helper.set(ZDetectionImpl.getInstance(), new DynamicDetectionManager());
        ZDetection.startDetecting(context);
    }

    @After
    public void stopDetecting() {
        ZDetection.stopDetecting();
    }

    /** What the engine gets back from Java function id: {"result": ...} or {"error": ...}. */
    private static JSONObject call(int id, Object... args) throws Exception {
        String request = new JSONObject().put("id", id).put("args", new JSONArray(args)).toString();
        String[] answer = new String[1];
        ZDeviceEvents.getInstance().submitForResponse("com.prinevia.dd.evaluateFunction", request, json -> answer[0] = json);
        return new JSONObject(answer[0]);
    }

    @Test
    public void detectionStartRegistersEveryFunctionGroup() throws Exception {
        // One function of each group: Command, HashFile, StorageEncryption, Knox, Malware, Net,
        // SafetyNet, Dump, Upload, Audit, Location, and the dynamic detection functions.
        for (int id : new int[]{8, 143, 3, 29, 50, 4, 51, 13, 20, 42, 52, 81}) {
            JSONObject answer = call(id, "x");
            assertFalse(id + ": " + answer, answer.optString("error").startsWith("No function registered"));
        }
    }

    @Test
    public void preferenceFunctionStoresAStat() throws Exception {
        assertEquals(true, call(80, "STAT_DD_TEST", "on", null, false).get("result"));
        assertEquals("on", ZipsStatistics.getStat("STAT_DD_TEST"));
        assertEquals("on", call(81, "STAT_DD_TEST", null).get("result"));
    }

    @Test
    public void engineThreatIsSentAsThreatDetected() throws Exception {
        // The cloud's collection policy lets rooted-device threats be sent.
        ZipsStatistics.setBooleanStat(ZipsStatistics.THREAT_COLLECTION_ + ThreatType.DEVICE_ROOTED.getValue(), true);
        ZDeviceEvents.getInstance().submit("com.prinevia.zdd.onThreat", new JSONObject()
                .put("legacyThreatId", 39)
                .put("internalName", "android_rooted")
                .put("triggerValue", "su")
                .put("forensicJson", "{\"Reasons\":\"su binary\"}")
                .toString());
        List<byte[]> events = sent.of("notifyEvent");
        for (long end = System.currentTimeMillis() + 30000; events.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            events = sent.of("notifyEvent");
        }
        assertFalse("nothing sent", events.isEmpty());
        zEvent event = zEvent.parseFrom(events.get(events.size() - 1));
        assertEquals(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event.getHeader().getZipsEvent());
        ZipsZcloud.zEventThreatDetected threat = event.getZipsEvent().getThreatDetected();
        assertEquals("android_rooted", threat.getDynamicInternalName());
        assertEquals(ZipsZcloud.threat_type.DEVICE_ROOTED.getNumber(), threat.getType());
        assertEquals("su binary", threat.getJsonJailbreakReasons());
    }
}
