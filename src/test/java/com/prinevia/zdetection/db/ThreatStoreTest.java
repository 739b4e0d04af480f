package com.prinevia.zdetection.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prinevia.standin.SentMessages;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zdetection.HardcodedHelper;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetectionTester;
import com.prinevia.zdetection.api.v1.ZSimulatedAttack;
import com.prinevia.zdetection.api.v1.ZThreatDisposition;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.database.DatabaseHelper;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The threat store in the running app: the engine's attack reports become stored threats, read
 * back through the provider, mitigated, trimmed, classified and filled into text; settings and the
 * Wi-Fi whitelist go through the provider to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatStoreTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;
    private ContentResolver resolver;
    @Rule
    public final SentMessages sent = new SentMessages();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        ZDetectionInternal.setAppContext(context);
        ZDetectionInternal.getThreatResponseManager().setThreatResponses(ZipsZcloud.TRMUpdate.getDefaultInstance());
    }

    @After
    public void tearDown() {
        // The engine's threat-response manager outlives the test: leave it without a TRM.
        ZDetectionInternal.getThreatResponseManager().setThreatResponses(ZipsZcloud.TRMUpdate.getDefaultInstance());
    }


    /** The engine reports an attack, as the native side does, through Zcloud.runnerEvent. */
    private static void report(ZipsZcloud.zEventThreatDetected.Builder detected) {
        zEvent event = zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder()
                        .setType(event_type.ZIPS_INTERNAL_EVENT)
                        .setZipsInternalEvent(ZipsInternal.zips_event_names.EVENT_REPORT_ATTACK))
                .setZipsInternalEvent(ZipsInternal.zIPSEvent.newBuilder()
                        .setActionReportAttack(ZipsInternal.zEventReportAttack.newBuilder().setExternalThreat(detected)))
                .build();
        Zcloud.runnerEvent(event.toByteArray());
    }

    private static ZipsZcloud.zEventThreatDetected.Builder arpMitm(String attackerIp) {
        return ZipsZcloud.zEventThreatDetected.newBuilder()
                .setType(ThreatType.ARP_MITM.getValue())
                .setNetworkThreat(ZipsZcloud.zEventThreatDetected.zNetworkAttack.newBuilder().setAttackerIp(attackerIp));
    }

    private static ZipsZcloud.zEventThreatDetected.Builder rooted() {
        return ZipsZcloud.zEventThreatDetected.newBuilder().setType(ThreatType.DEVICE_ROOTED.getValue());
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The last simulated threat that the app sent to the cloud. */
    private ZipsZcloud.zEventThreatDetected lastSimulatedThreat() throws Exception {
        ZipsZcloud.zEventThreatDetected simulated = null;
        for (byte[] message : sent.of("notifyEvent")) {
            ZipsZcloud.zEventThreatDetected detected = zEvent.parseFrom(message).getZipsEvent().getThreatDetected();
            simulated = detected.getSimulated() ? detected : simulated;
        }
        return simulated;
    }

    /** Waits until the tasks queued on the app's worker thread have run. */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadingHelper.getInstance().scheduleTask(done::countDown, 0L);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void reportedAttackIsStoredNotifiedAndReadBackDecrypted() {
        List<com.prinevia.zdetection.api.v1.Threat> heard = new ArrayList<>();
        ThreatCallback callback = (uri, threat) -> heard.add(threat);
        ZDetectionInternal.addThreatCallback(callback);

        report(arpMitm("10.9.8.7"));
        report(rooted());
        report(ZipsZcloud.zEventThreatDetected.newBuilder().setType(ThreatType.SIDELOADED_APP.getValue())
                .setSideloadedAppPackage("com.example.sideloaded"));
        ZDetectionInternal.removeThreatCallback(callback);

        assertEquals(3, heard.size());
        assertEquals(ThreatType.ARP_MITM, heard.get(0).getThreatType());
        assertEquals(3, count(ZDetectionProvider.getContentUriThreats(context)));
        assertEquals(1, count(ZDetectionProvider.getContentUriThreatsNetwork(context)));
        assertEquals(1, count(ZDetectionProvider.getContentUriThreatsDevice(context)));
        assertEquals(1, count(ZDetectionProvider.getContentUriThreatsApps(context)));

        Uri byUuid = ZDetectionProvider.getContentUriThreats(context).buildUpon()
                .appendPath("uuid").appendPath(heard.get(0).getThreatUUID()).build();
        try (Cursor cursor = resolver.query(byUuid, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("threatForensicJSON")).contains("10.9.8.7"));
        }
        try (Cursor raw = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT threatForensicJSON FROM Threat", null)) {
            assertTrue(raw.moveToFirst());
            assertFalse(raw.getString(0).contains("10.9.8.7"));
        }
    }

    @Test
    public void unreadableForensicValueIsReadBackAsStored() {
        ContentValues row = new ContentValues();
        row.put("threatUUID", "legacy-1");
        row.put("threatInternalId", ThreatType.ARP_MITM.getValue());
        row.put("threatForensicJSON", "no cipher text");
        new DatabaseHelper(context).getWritableDatabase().insert("Threat", null, row);

        try (Cursor cursor = resolver.query(ZDetectionProvider.getContentUriThreats(context), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("no cipher text", cursor.getString(cursor.getColumnIndexOrThrow("threatForensicJSON")));
        }
    }

    @Test
    public void settingUpdateIsStoredAndSentToTheEngine() throws Exception {
        String key = ZConfigs.DETECTION_ENGINE_STATE.getTextKey();
        ContentValues values = new ContentValues();
        values.put("value", 0);
        resolver.update(Uri.withAppendedPath(ZDetectionProvider.getContentUriSettings(context), key), values, null, null);

        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ZDetectionProvider.getContentUriSettings(context), key),
                null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0", cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
        // The sync runs on its own thread; a sync started by an earlier write may come first.
        boolean sentDisabled = false;
        for (int i = 0; i < 300 && !sentDisabled; i++) {
            Thread.sleep(100);
            for (byte[] message : sent.of("notifyCommand")) {
                zCommand command = zCommand.parseFrom(message);
                ZipsZcloud.zEventSendApplicationSettings settings =
                        command.getZipsInternalCmd().getResponseContentProviderSettings().getLocalSettings();
                sentDisabled |= command.getHeader().getZipsInternalCommand()
                        == ZipsInternal.zips_command_names.COMMAND_CONTENT_PROVIDER_SETTINGS
                        && settings.getDetectionState() == ZipsZcloud.zEventSendApplicationSettings.engine_state.valueOf(0);
            }
        }
        assertTrue(sentDisabled);
    }

    @Test
    public void wifiWhitelistInsertQueryUpdateDelete() {
        Uri whitelist = ZDetectionProvider.getContentUriWhitelistWifi(context);
        ContentValues values = new ContentValues();
        values.put("bssid", "aa:bb:cc:dd:ee:ff");
        values.put("ssid", "Office");
        Uri item = resolver.insert(whitelist, values);
        values.put("bssid", "11:22:33:44:55:66");
        values.put("ssid", "Lobby");
        resolver.insert(whitelist, values);

        assertEquals(1, count(item));
        ContentValues renamed = new ContentValues();
        renamed.put("ssid", "Office 2");
        // Only the row that the path names changes.
        assertEquals(1, resolver.update(item, renamed, null, null));
        try (Cursor lobby = resolver.query(Uri.withAppendedPath(whitelist, "11:22:33:44:55:66"), null, null, null, null)) {
            assertTrue(lobby.moveToFirst());
            assertEquals("Lobby", lobby.getString(lobby.getColumnIndexOrThrow("ssid")));
        }
        assertEquals(1, resolver.delete(item, null, null));
        assertEquals(1, count(whitelist));
    }

    @Test
    public void mitigatedThreatIsMarkedAndDeleted() throws Exception {
        List<com.prinevia.zdetection.api.v1.Threat> mitigated = new CopyOnWriteArrayList<>();
        ThreatMitigationCallback callback = (uri, threat) -> mitigated.add(threat);
        ZDetectionInternal.addThreatMitigationCallback(callback);
        report(arpMitm("10.0.0.1"));
        report(rooted());

        Threat threat = ThreatUtil.getActiveThreats(ThreatType.ARP_MITM).get(0);
        threat.setMitigated(context);
        drainWorker();

        assertTrue(ThreatUtil.getActiveThreats(ThreatType.ARP_MITM).isEmpty());
        ZDetectionInternal.removeThreatMitigationCallback(callback);
        assertEquals(threat.getThreatUUID(), mitigated.get(0).getThreatUUID());
        ThreatUtil.deleteThreat(context, ThreatUtil.getAllMitigatedThreats().get(0));
        assertEquals(1, ThreatUtil.getAllThreats().size());
        ThreatUtil.deleteAllThreats(context);
        assertTrue(ThreatUtil.getAllThreats().isEmpty());
    }

    @Test
    public void trimmingKeepsTheNewestMitigatedThreats() throws Exception {
        long now = System.currentTimeMillis();
        for (long age : new long[] {0, 30 * DAY, 60 * DAY}) {
            report(arpMitm("10.0.0." + (age / DAY)));
        }
        List<Threat> stored = ThreatUtil.getAllThreats();
        for (int i = 0; i < stored.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("mitigated", true);
            values.put("threatTime", now - i * 30 * DAY);
            resolver.update(ZDetectionProvider.getContentUriThreats(context).buildUpon().appendPath("uuid")
                    .appendPath(stored.get(i).getThreatUUID()).build(), values, null, null);
        }

        ThreatUtil.trimMitigatedThreats(context, ThreatType.ARP_MITM, 1);
        drainWorker();

        List<Threat> left = ThreatUtil.getAllThreats();
        assertEquals(1, left.size());
        assertEquals(now, left.get(0).getAttackTime());
    }

    @Test
    public void calculateAllClassifiesTheStoredThreats() throws Exception {
        ZThreatDisposition disposition = new ZThreatDisposition(context);
        report(arpMitm("10.0.0.2"));
        report(rooted());
        ZipsStatistics.setBooleanStat("COLLECT_" + ThreatType.DEVICE_ROOTED.getValue(), true);

        Thread worker = new Thread(disposition::calculateAll);
        worker.start();
        worker.join(10000);

        assertTrue(disposition.isRooted());
        assertTrue(disposition.isCompromised());
        assertEquals(2, disposition.getActiveThreats().size());
    }

    @Test
    public void hardcodedHelperFillsThreatText() {
        report(arpMitm("10.1.2.3").setDynamicForensicJson("{\"port\":8080}"));
        Threat threat = ThreatUtil.getAllThreats().get(0);

        assertEquals("10.1.2.3:8080 on ()", HardcodedHelper.replaceVariablesWithString(threat,
                "[ip]:[[port]] on [app_name]([malicious_url])"));
    }

    @Test
    public void testerSimulatesAThreatAndRemovesSimulatedOnes() throws Exception {
        ZipsStatistics.setBooleanStat("COLLECT_" + ThreatType.ARP_MITM.getValue(), true);
        ZSimulatedAttack attack = new ZSimulatedAttack();
        attack.setIp("10.0.0.66");
        attack.setMac("00:11:22:33:44:55");
        attack.setGatewayIP("10.0.0.1");
        attack.setGatewayMAC("66:77:88:99:aa:bb");
        ZDetectionTester tester = new ZDetectionTester();
        tester.testARPMITMThreat(attack);

        ZipsZcloud.zEventThreatDetected simulated = lastSimulatedThreat();
        assertEquals(ThreatType.ARP_MITM.getValue(), simulated.getType());
        report(simulated.toBuilder());
        report(rooted());

        assertTrue(tester.removeAllSimulatedThreats(context));
        List<Threat> left = ThreatUtil.getAllThreats();
        assertEquals(1, left.size());
        assertEquals(ThreatType.DEVICE_ROOTED, left.get(0).getThreatType());
    }

    @Test
    public void testerSimulatesAnAttackGivenWithoutItsGateway() throws Exception {
        ZipsStatistics.setBooleanStat("COLLECT_" + ThreatType.ARP_MITM.getValue(), true);
        ZSimulatedAttack attack = new ZSimulatedAttack();
        attack.setIp("10.0.0.66");
        attack.setMac("00:11:22:33:44:55");
        new ZDetectionTester().testARPMITMThreat(attack);

        ZipsZcloud.zEventThreatDetected simulated = lastSimulatedThreat();
        assertEquals("10.0.0.66", simulated.getNetworkThreat().getAttackerIp());
        assertFalse(simulated.getNetworkThreat().hasGwIp());
    }

    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void simplifiedChineseDeviceGetsTheSimplifiedText() {
        ZDetectionInternal.getThreatResponseManager().setThreatResponses(ZipsZcloud.TRMUpdate.newBuilder()
                .addThreatResponses(ZipsZcloud.ThreatResponse.newBuilder()
                        .setThreat(ThreatType.ARP_MITM.getValue())
                        .addTexts(ZipsZcloud.ThreatResponseText.newBuilder()
                                .setLanguageCode("zh-hans").setLocalizedText("\u4e2d\u95f4\u4eba\u653b\u51fb")))
                .build());
        report(arpMitm("10.0.0.3"));

        assertEquals("\u4e2d\u95f4\u4eba\u653b\u51fb", ThreatUtil.getAllThreats().get(0).getHumanThreatName());
    }

    @Test
    public void threatResponsesHideTypesAndNameResponses() {
        ZDetectionInternal.getThreatResponseManager().setThreatResponses(ZipsZcloud.TRMUpdate.newBuilder()
                .addThreatResponses(ZipsZcloud.ThreatResponse.newBuilder()
                        .setThreat(ThreatType.DEVICE_ROOTED.getValue())
                        .setSeverity(ZipsZcloud.severity_type.HIDDEN))
                .addThreatResponses(ZipsZcloud.ThreatResponse.newBuilder()
                        .setThreat(ThreatType.ARP_MITM.getValue())
                        .addResponses(ZipsZcloud.response_type.DISCONNECT_WIFI)
                        .addTexts(ZipsZcloud.ThreatResponseText.newBuilder()
                                .setLanguageCode("eng").setLocalizedText("Someone is intercepting traffic")))
                .build());
        report(arpMitm("10.0.0.3"));
        report(rooted());

        assertEquals(1, count(ZDetectionProvider.getContentUriThreats(context)));
        Threat threat = ThreatUtil.getAllThreats().get(0);
        assertEquals("Someone is intercepting traffic", threat.getHumanThreatName());
        assertEquals(ThreatResponse.DISCONNECT_WIFI, threat.getResponseList().get(0));
    }
}
