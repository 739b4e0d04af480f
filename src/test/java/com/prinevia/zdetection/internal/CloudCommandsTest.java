package com.prinevia.zdetection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prinevia.standin.SentMessages;
import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.generic_command_names;
import com.prinevia.zcloud.common.Zcloud.generic_event_names;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandCommunicationChannel;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zcloud.common.Zcloud.zCommandLoginResponse;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventCommandExecuted;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zcloud.common.Zcloud.zGeneralCommand;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.ZipsDeviceAdmin;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Cloud commands and engine events as the engine hands them over (bytes through Zcloud), grouped
 * by family; what the app sends back is read from the zcloud stand-in's log of sent messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandsTest {
    private Context context;
    @Rule
    public final SentMessages sent = new SentMessages();
    private final List<ListenerHandle> listening = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ListenerHandle handle : listening) {
            ZDeviceEvents.getInstance().unlisten(handle);
        }
    }


    private static void generic(generic_command_names name, zGeneralCommand.Builder payload) {
        Zcloud.cloudCommand(zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setType(command_type.GENERIC_COMMAND).setGenericType(name))
                .setGeneralCmd(payload).build().toByteArray());
    }

    private static void zips(ZipsZcloud.zips_command_names name, String id, ZipsZcloud.zIPSCommand.Builder payload) {
        Zcloud.cloudCommand(zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setType(command_type.ZIPS_COMMAND).setCommandId(id).setZipsCommand(name))
                .setZipsCmd(payload).build().toByteArray());
    }

    private static void internal(ZipsInternal.zips_event_names name, ZipsInternal.zIPSEvent.Builder payload) {
        Zcloud.runnerEvent(zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder().setType(event_type.ZIPS_INTERNAL_EVENT).setZipsInternalEvent(name))
                .setZipsInternalEvent(payload).build().toByteArray());
    }

    /** The cloud's threat-response policy, collecting (or not) each threat id given as id, flag. */
    private static void trm(ZipsZcloud.TRMUpdate.Builder trm, Object... collect) {
        for (int i = 0; i < collect.length; i += 2) {
            trm.addThreatCollect(ZipsZcloud.ThreatCollect.newBuilder().setThreat((Integer) collect[i]).setCollect((Boolean) collect[i + 1]));
        }
        zips(ZipsZcloud.zips_command_names.COMMAND_SET_THREAT_RESPONSE, "trm", ZipsZcloud.zIPSCommand.newBuilder().setTrmUpdate(trm));
    }

    /** The engine reports an attack of the type, for the package if one is given. */
    private static void report(ThreatType type, String packageName) {
        ZipsZcloud.zEventThreatDetected.Builder detected = ZipsZcloud.zEventThreatDetected.newBuilder().setType(type.getValue());
        if (packageName != null) {
            detected.setAppPackageName(packageName);
        }
        internal(ZipsInternal.zips_event_names.EVENT_REPORT_ATTACK, ZipsInternal.zIPSEvent.newBuilder()
                .setActionReportAttack(ZipsInternal.zEventReportAttack.newBuilder().setExternalThreat(detected)));
    }

    /** The names of the device events submitted under name (null: all names) from now on. */
    private BlockingQueue<String> listen(String name) {
        BlockingQueue<String> names = new LinkedBlockingQueue<>();
        listening.add(ZDeviceEvents.getInstance().listen(name, (event, data, callback) -> names.add(event)));
        return names;
    }

    /** Waits up to 30 s until the app has sent count messages of the kind from its own threads. */
    private void awaitSent(String kind, int count) throws InterruptedException {
        await(() -> {
            try {
                return sent.of(kind).size() >= count;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** Waits up to 30 s for work the app does on its own threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loginLogoutErrorAndChannelCommandsSetTheCloudState() {
        SharedPreferences zcloud = context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);

        generic(generic_command_names.COMMAND_LOGIN_RESPONSE, zGeneralCommand.newBuilder()
                .setLoginResponse(zCommandLoginResponse.newBuilder().setSuccess(false)));
        assertEquals(ZErrorState.AUTH_FAILED, ZDetectionInternal.getDetectionState().errorState);

        generic(generic_command_names.COMMAND_LOGIN_RESPONSE, zGeneralCommand.newBuilder()
                .setLoginResponse(zCommandLoginResponse.newBuilder().setSuccess(true).setAuthToken("token-1")));
        assertEquals(ZCloudState.RUNNING, ZDetectionInternal.getDetectionState().cloudState);
        assertEquals(ZErrorState.NO_ERROR, ZDetectionInternal.getDetectionState().errorState);
        assertEquals("token-1", zcloud.getString("AUTH_TOKEN", null));

        generic(generic_command_names.COMMAND_COMMUNICATION_CHANNEL, zGeneralCommand.newBuilder()
                .setCommunicationChannel(zCommandCommunicationChannel.newBuilder().setChannel("https://acceptor.test/srx")));
        assertEquals("https://acceptor.test/srx", zcloud.getString("COMMUNICATION_CHANNEL", null));

        generic(generic_command_names.COMMAND_ERROR_OCCURED, zGeneralCommand.newBuilder());
        assertEquals(ZErrorState.CONNECTION_ERROR, ZDetectionInternal.getDetectionState().errorState);

        generic(generic_command_names.COMMAND_LOGOUT, zGeneralCommand.newBuilder());
        assertEquals(ZErrorState.LOGGED_OUT, ZDetectionInternal.getDetectionState().errorState);
        assertNull(zcloud.getString("AUTH_TOKEN", null));
        assertNull(zcloud.getString("COMMUNICATION_CHANNEL", null));
    }

    @Test
    public void zipsCommandsAreAcknowledgedAsWrappedEvents() throws Exception {
        zips(ZipsZcloud.zips_command_names.COMMAND_ZBLB_RESPONSE, "zblb-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setZblbResponse(ZipsZcloud.zCommandZBLBResponse.newBuilder()
                        .setType(ZipsZcloud.zCommandZBLBResponse.DetectionType.MALICIOUS_APP).setPackage("not.installed.app")));
        zips(ZipsZcloud.zips_command_names.COMMAND_UPLOAD_MALWARE, "upload-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setUploadMalware(ZipsZcloud.zCommandUploadMalware.newBuilder().setFilePath("/no/such.apk")));

        List<byte[]> events = sent.of("notifyEvent");
        assertEquals(2, events.size());
        zEvent zblb = zEvent.parseFrom(events.get(0));
        assertEquals(generic_event_names.EVENT_COMMAND_QUEUE_ITEM_EXECUTED_ACK, zblb.getHeader().getGenericEvent());
        assertEquals("zblb-1", zblb.getGeneralEvent().getCmdExe().getCommandId());
        zEvent upload = zEvent.parseFrom(events.get(1));
        assertEquals("upload-1", upload.getGeneralEvent().getCmdExe().getCommandId());
        assertEquals(1, upload.getGeneralEvent().getCmdExe().getExitCode());
    }

    @Test
    public void engineRequestsAreAnsweredAndStateEventsApplied() throws Exception {
        internal(ZipsInternal.zips_event_names.EVENT_GET_WIFI_IP_ADDRESS, ZipsInternal.zIPSEvent.newBuilder());
        internal(ZipsInternal.zips_event_names.EVENT_GET_PROXY_SETTINGS, ZipsInternal.zIPSEvent.newBuilder());
        internal(ZipsInternal.zips_event_names.EVENT_GET_LAST_KNOWN_LOCATION, ZipsInternal.zIPSEvent.newBuilder());

        List<byte[]> commands = sent.of("notifyCommand");
        assertEquals(3, commands.size());
        assertEquals(ZipsInternal.zips_command_names.COMMAND_GET_WIFI_IP_ADDRESS,
                zCommand.parseFrom(commands.get(0)).getHeader().getZipsInternalCommand());
        assertTrue(zCommand.parseFrom(commands.get(0)).getZipsInternalCmd().getResponseGetWifiIpAddress().hasIpAddress());
        assertEquals(ZipsInternal.zips_command_names.COMMAND_GET_PROXY_SETTINGS,
                zCommand.parseFrom(commands.get(1)).getHeader().getZipsInternalCommand());
        assertTrue(zCommand.parseFrom(commands.get(2)).getZipsInternalCmd().getResponseGetLastKnownLocation().getTimestamp() > 0);

        internal(ZipsInternal.zips_event_names.EVENT_UPDATE_NATIVE_STATE, ZipsInternal.zIPSEvent.newBuilder()
                .setActionUpdateNativeState(ZipsInternal.zEventUpdateNativeState.newBuilder()
                        .setState(ZipsInternal.detection_engine_state.DETECTION_ENGINE_RUNNING)));
        assertEquals(ZEngineState.DETECTING, ZDetectionInternal.getDetectionState().engineState);

        internal(ZipsInternal.zips_event_names.EVENT_NEW_COMMUNICATION_CHANNEL, ZipsInternal.zIPSEvent.newBuilder()
                .setActionNewCommunicationChannel(ZipsInternal.zEventNewCommunicationChannel.newBuilder().setHostname("acceptor.test").setPort(8443)));
        assertEquals("https://acceptor.test:8443/srx", ZipsStatistics.getStat("STAT_CURRENT_ACCEPTOR"));

        report(ThreatType.ARP_MITM, null);
        internal(ZipsInternal.zips_event_names.EVENT_SEND_MITIGATE_THREAT, ZipsInternal.zIPSEvent.newBuilder()
                .setActionSendMitigateThreat(ZipsInternal.zEventSendMitigateThreat.newBuilder().setThreatType(ThreatType.ARP_MITM.getValue())));
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.ARP_MITM).isEmpty());
    }

    @Test
    public void engineNoticesAreActedOn() throws Exception {
        BlockingQueue<String> tampering = listen("com.prinevia.zdetection.check_system_tampering");
        internal(ZipsInternal.zips_event_names.EVENT_CHECK_SYSTEM_TAMPERING, ZipsInternal.zIPSEvent.newBuilder());
        assertTrue(tampering.poll(5, TimeUnit.SECONDS) != null);

        internal(ZipsInternal.zips_event_names.EVENT_ENABLE_DEVICE_ADMIN, ZipsInternal.zIPSEvent.newBuilder());
        assertEquals(ZipsDeviceAdmin.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        internal(ZipsInternal.zips_event_names.EVENT_NOTIFY_PHISHING_UPDATED, ZipsInternal.zIPSEvent.newBuilder()
                .setActionNotifyPhishingDBUpdate(ZipsInternal.zEventNotifyPhishingDBUpdate.newBuilder().setDbPath("/data/sinsight.dat").setRevision(7)));
        assertTrue(ZipsStatistics.getStat("STAT_PHISHING_BLACKLIST_INFO").startsWith("Revision: 7\n"));

        internal(ZipsInternal.zips_event_names.EVENT_CONTENT_PROVIDER_SETTINGS, ZipsInternal.zIPSEvent.newBuilder());
        awaitSent("notifyCommand", 1);
        assertEquals(ZipsInternal.zips_command_names.COMMAND_CONTENT_PROVIDER_SETTINGS,
                zCommand.parseFrom(sent.of("notifyCommand").get(0)).getHeader().getZipsInternalCommand());
    }

    @Test
    public void appSettingsSetTheEngineStateFeaturesAndUrls() throws Exception {
        List<String> permissions = new ArrayList<>();
        ZDetection.addPermissionRequiredCallback(asked -> permissions.addAll(List.of(asked)));

        zips(ZipsZcloud.zips_command_names.COMMAND_UPDATE_APP_SETTINGS, "settings-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setUpdateAppSettings(ZipsZcloud.zCommandUpdateAppSettings.newBuilder()
                        .setDetectionEngineState(false)
                        .setDangerzoneEnabled(true).setDangerZonePrefixUrl("https://dangerzone.test/")
                        .setAppRiskLookupEnabled(true).setAppRiskLookupPrefixUrl("https://apprisk.test/")
                        .setSiteInsightPrefixUrl("https://siteinsight.test/")
                        .setPhishingThreshold(0.75f)));

        Uri state = Uri.withAppendedPath(ZDetectionProvider.getContentUriSettings(context),
                ZConfigs.DETECTION_ENGINE_STATE.getTextKey());
        try (Cursor cursor = context.getContentResolver().query(state, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0", cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
        assertTrue(ZipsStatistics.getBooleanStat("STAT_DANGERZONE_ENABLED", false));
        assertEquals("https://dangerzone.test/", ZDetectionUrls.getUrl("STAT_DANGERZONE_URL"));
        assertTrue(ZipsStatistics.getBooleanStat("STAT_APPRISK_ENABLED", false));
        assertEquals("https://apprisk.test/", ZDetectionUrls.getUrl("APPRISK_URL"));
        assertEquals("https://siteinsight.test/", ZDetectionUrls.getUrl("STAT_SITEINSIGHT_URL"));
        assertEquals(0.75f, ZipsStatistics.getFloatStat("STAT_PHISHING_THRESHOLD", 0f), 0f);
        assertTrue(permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void osAndBlueborneVerdictsReportAndMitigateTheirThreats() throws Exception {
        trm(ZipsZcloud.TRMUpdate.newBuilder(), 51, true, 69, true, 89, true);

        zips(ZipsZcloud.zips_command_names.COMMAND_VULNERABLE_OS, "os-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setVulnerableOs(ZipsZcloud.zCommandVulnerableOs.newBuilder().setVulnerable(true).setOsVersion("10").setSecurityPatch("2020-01-01")));
        zips(ZipsZcloud.zips_command_names.COMMAND_NON_UPGRADEABLE_OS, "os-2", ZipsZcloud.zIPSCommand.newBuilder()
                .setNonUpgradeableOs(ZipsZcloud.zCommandNonUpgradeableOs.newBuilder().setUpgradeable(false)));
        zips(ZipsZcloud.zips_command_names.COMMAND_BLUEBORNE_VULNERABLE, "bb-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setBlueborneVulnerable(ZipsZcloud.zCommandBlueborneVulnerable.newBuilder().setVulnerable(true)));
        List<Integer> types = new ArrayList<>();
        for (ZipsZcloud.zEventThreatDetected threat : sent.detected()) {
            types.add(threat.getType());
        }
        assertEquals(List.of(51, 89, 69), types);

        report(ThreatType.ANDROID_NOT_UPDATED, null);
        report(ThreatType.BLUEBORNE_VULNERABLE, null);
        zips(ZipsZcloud.zips_command_names.COMMAND_VULNERABLE_OS, "os-3", ZipsZcloud.zIPSCommand.newBuilder()
                .setVulnerableOs(ZipsZcloud.zCommandVulnerableOs.newBuilder().setVulnerable(false)));
        zips(ZipsZcloud.zips_command_names.COMMAND_BLUEBORNE_VULNERABLE, "bb-2", ZipsZcloud.zIPSCommand.newBuilder()
                .setBlueborneVulnerable(ZipsZcloud.zCommandBlueborneVulnerable.newBuilder().setVulnerable(false)));
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.ANDROID_NOT_UPDATED).isEmpty());
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.BLUEBORNE_VULNERABLE).isEmpty());
        assertEquals(2, ThreatUtil.getAllMitigatedThreats().size());
    }

    @Test
    public void sinkholeSettingsAreSavedWithTheAddressListsCapped() throws Exception {
        ZipsZcloud.SinkholeSettings.Builder settings = ZipsZcloud.SinkholeSettings.newBuilder();
        for (int i = 0; i < 1001; i++) {
            settings.addSinkholeIncludedAddresses(ZipsZcloud.SinkholeAddress.newBuilder().setAddress("host" + i + ".test"));
        }
        settings.addSinkholeIncludedAddresses(ZipsZcloud.SinkholeAddress.newBuilder().setAddress("default"));
        settings.addSinkholeExcludedAddresses(ZipsZcloud.SinkholeAddress.newBuilder().setAddress("safe.test"));

        zips(ZipsZcloud.zips_command_names.COMMAND_SINKHOLE_SETTINGS, "sink-1", ZipsZcloud.zIPSCommand.newBuilder().setSinkholeSettings(settings));

        SharedPreferences prefs = context.getSharedPreferences("sinkhole_settings", Context.MODE_PRIVATE);
        await(() -> prefs.contains("SinkholeSettings"));
        JSONObject saved = new JSONObject(prefs.getString("SinkholeSettings", null));
        JSONArray included = saved.getJSONArray("SinkholeIncludedAddresses");
        assertEquals(1001, included.length());
        assertEquals("host999.test", included.getJSONObject(999).getString("Address"));
        assertEquals("default", included.getJSONObject(1000).getString("Address"));
        assertEquals("safe.test", saved.getJSONArray("SinkholeExcludedAddresses").getJSONObject(0).getString("Address"));
        assertTrue(prefs.getLong("update_time", 0) > 0);
    }

    @Test
    public void threatResponsePolicySetsKeysStatsAndCollection() throws Exception {
        report(ThreatType.ARP_MITM, null);
        BlockingQueue<String> rulesUpdated = listen("com.prinevia.rules.updated");

        trm(ZipsZcloud.TRMUpdate.newBuilder()
                .setAndroidApiKey("safety-key")
                .setDangerZoneUrl("https://dangerzone.test/")
                .setCustomerInfo(ZipsZcloud.CustomerInfo.newBuilder().setName("Customer"))
                .addSupportedFeatures(ZipsZcloud.SupportedFeatures.VULNERABLE_OS)
                .addThreatResponses(ZipsZcloud.ThreatResponse.newBuilder().setThreat(ThreatType.ARP_MITM.getValue())
                        .addResponses(ZipsZcloud.response_type.NETWORK_SINKHOLE)),
                ThreatType.ANDROID_NOT_UPDATED.getValue(), true, ThreatType.ARP_MITM.getValue(), false);

        assertTrue(ZipsStatistics.getBooleanStat("COLLECT_51", false));
        assertTrue(ZipsStatistics.getBooleanStat("STAT_ANDROID_NOT_UPDATED_ENABLED", false));
        assertFalse(ZipsStatistics.getBooleanStat("COLLECT_4", true));
        assertTrue(ThreatUtil.getAllThreats().isEmpty());
        assertTrue(ZipsStatistics.getBooleanStat("STAT_VPN_IN_TRM_RESPONSE", false));
        assertEquals("safety-key", context.getSharedPreferences("safety_net", Context.MODE_PRIVATE).getString("apikey", null));
        assertEquals("https://dangerzone.test/", ZDetectionUrls.getUrl("STAT_DANGERZONE_URL"));
        assertEquals("Customer", ZipsStatistics.getStat("STAT_CUSTOMER_NAME"));
        assertTrue(context.getSharedPreferences("supported_features", Context.MODE_PRIVATE).getAll().containsValue(true));
        assertEquals(0L, ZipsStatistics.getLStat("STAT_MALWARE_DATE"));
        assertTrue(ZipsStatistics.getLStat("STAT_TRM_DOWNLOAD_DATE") > 0);
        assertEquals("com.prinevia.rules.updated", rulesUpdated.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void appVerdictsClearOrReportThePackagesThreats() throws Exception {
        String own = context.getPackageName();
        trm(ZipsZcloud.TRMUpdate.newBuilder(), ThreatType.APK_SUSPECTED.getValue(), true,
                ThreatType.SIDELOADED_APP.getValue(), true, ThreatType.OUT_OF_COMPLIANCE_APP.getValue(), true);
        zips(ZipsZcloud.zips_command_names.COMMAND_ZBLB_RESPONSE, "zblb-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setZblbResponse(ZipsZcloud.zCommandZBLBResponse.newBuilder()
                        .setType(ZipsZcloud.zCommandZBLBResponse.DetectionType.MALICIOUS_APP).setPackage(own)
                        .addMatches(ZipsZcloud.zCommandZBLBResponse.Match.newBuilder().setName("Trojan.A").setScore(0.4f))
                        .addMatches(ZipsZcloud.zCommandZBLBResponse.Match.newBuilder().setName("Trojan.B").setScore(0.9f))));
        ZipsZcloud.zEventThreatDetected malicious = sent.detected().get(0);
        assertEquals(ThreatType.APK_SUSPECTED.getValue(), malicious.getType());
        assertEquals(own, malicious.getHostAttack().getApplication());
        assertEquals("Trojan.B", malicious.getHostAttack().getMalwareThreatName());

        report(ThreatType.SIDELOADED_APP, "com.example.sideloaded");
        report(ThreatType.OUT_OF_COMPLIANCE_APP, own);

        zips(ZipsZcloud.zips_command_names.COMMAND_ZBLB_APP_NOT_MALICIOUS, "ok-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setZblbAppNotMalicious(ZipsZcloud.zCommandZBLBAppNotMalicious.newBuilder().setPackage("com.example.sideloaded")));
        assertTrue(ThreatUtil.getAllThreats(ThreatType.SIDELOADED_APP).isEmpty());

        zips(ZipsZcloud.zips_command_names.COMMAND_OUT_OF_COMPLIANCE_APP, "ooc-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setOutOfComplianceApp(ZipsZcloud.zCommandOutOfComplianceApp.newBuilder().setOutOfCompliance(true).setPackage(own)));
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.OUT_OF_COMPLIANCE_APP).isEmpty());
        ZipsZcloud.zEventThreatDetected reported = sent.detected().get(1);
        assertEquals(ThreatType.OUT_OF_COMPLIANCE_APP.getValue(), reported.getType());
        assertEquals(own, reported.getAppPackageName());

        report(ThreatType.OUT_OF_COMPLIANCE_APP, own);
        zips(ZipsZcloud.zips_command_names.COMMAND_OUT_OF_COMPLIANCE_APP, "ooc-2", ZipsZcloud.zIPSCommand.newBuilder()
                .setOutOfComplianceApp(ZipsZcloud.zCommandOutOfComplianceApp.newBuilder().setOutOfCompliance(false).setPackage(own)));
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.OUT_OF_COMPLIANCE_APP).isEmpty());
        assertEquals(1, ThreatUtil.getAllThreats(ThreatType.OUT_OF_COMPLIANCE_APP).size());
    }

    @Test
    public void whitelistedAccessPointLosesItsNetworkThreats() throws Exception {
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"Office\"");
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        report(ThreatType.ARP_MITM, null);
        zips(ZipsZcloud.zips_command_names.COMMAND_WHITELIST_ACCESS_POINTS, "ap-1", ZipsZcloud.zIPSCommand.newBuilder());
        assertEquals(1, ThreatUtil.getAllNetworkThreats().size());

        ContentValues values = new ContentValues();
        values.put("bssid", "aa:bb:cc:dd:ee:01");
        values.put("ssid", "Office");
        context.getContentResolver().insert(ZDetectionProvider.getContentUriWhitelistWifi(context), values);
        awaitSent("notifyCommand", 1);
        zips(ZipsZcloud.zips_command_names.COMMAND_WHITELIST_ACCESS_POINTS, "ap-2", ZipsZcloud.zIPSCommand.newBuilder());

        assertTrue(ThreatUtil.getAllNetworkThreats().isEmpty());
        assertTrue(ZipsStatistics.getLStat("STAT_AP_WHITELIST_UPDATE_DATE") > 0);
    }

    @Test
    public void downloadedWhitelistResetsTheScanStateAndTellsListeners() throws Exception {
        context.getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE).edit().putLong("/data/app/a.apk", 1L).commit();
        BlockingQueue<String> updated = listen("com.prinevia.zdetection.blackwhite_updated");

        internal(ZipsInternal.zips_event_names.EVENT_FILE_DOWNLOADED, ZipsInternal.zIPSEvent.newBuilder()
                .setActionFileDownloaded(ZipsInternal.zEventFileDownloaded.newBuilder().addFiles(ZipsInternal.file_downloaded.newBuilder()
                        .setFullPath(new File(context.getFilesDir(), "zdb-blackwhitelist.bin").getPath()).setType(ZipsInternal.file_type.BIN))));

        assertTrue(ZipsStatistics.getLStat("STAT_WHITELIST_DOWNLOAD_DATE") > 0);
        assertTrue(context.getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(updated.poll(5, TimeUnit.SECONDS) != null);
    }

    @Test
    public void publicKeyHashesReplaceTheWhitelistedProxies() throws Exception {
        for (String hash : new String[] {"old-hash", "new-hash"}) {
            internal(ZipsInternal.zips_event_names.EVENT_SET_PUBLIC_KEY_HASHES, ZipsInternal.zIPSEvent.newBuilder()
                    .setActionSetPublicKeyHashes(ZipsInternal.zEventSetPublicKeyHashes.newBuilder()
                            .addCertDetails(ZipsZcloud.CertDetails.newBuilder().setCname("proxy.test").setPublicKeyHash(hash))));
        }

        assertTrue(PinnedCertStore.getInstance().isCertInProxyWhitelist("new-hash"));
        assertFalse(PinnedCertStore.getInstance().isCertInProxyWhitelist("old-hash"));
        assertTrue(ZipsStatistics.getLStat("STAT_CERT_UPDATE_DATE") > 0);
    }

    @Test
    public void engineRequestsForAppsVersionAndDeviceAreAnswered() throws Exception {
        String own = context.getPackageName();
        byte[] list = "list".getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(context.getFilesDir(), "zdb-whitelist.bin").toPath(), list);

        PackageInfo plain = new PackageInfo();
        plain.packageName = "com.example.plain";
        plain.applicationInfo = new ApplicationInfo();
        plain.applicationInfo.packageName = plain.packageName;
        plain.applicationInfo.sourceDir = "/data/app/com.example.plain/base.apk";
        plain.applicationInfo.uid = 10150;
        shadowOf(context.getPackageManager()).installPackage(plain);
        internal(ZipsInternal.zips_event_names.EVENT_GET_APPLICATION_INFORMATION, ZipsInternal.zIPSEvent.newBuilder()
                .setActionGetApplicationInformation(ZipsInternal.zEventGetApplicationInformation.newBuilder().setPackageName("com.example.plain")));
        internal(ZipsInternal.zips_event_names.EVENT_LIST_INSTALLED_APPS, ZipsInternal.zIPSEvent.newBuilder());
        internal(ZipsInternal.zips_event_names.EVENT_GET_VERSION_DATA, ZipsInternal.zIPSEvent.newBuilder());

        List<byte[]> replies = sent.of("notifyCommand");
        assertEquals(3, replies.size());
        ZipsInternal.zCommandGetApplicationInformation info =
                zCommand.parseFrom(replies.get(0)).getZipsInternalCmd().getResponseGetApplicationInformation();
        assertEquals("com.example.plain", info.getApplicationPackageName());
        assertEquals("/data/app/com.example.plain/base.apk", info.getApplicationApk());
        assertEquals(10150, info.getApplicationUid());
        List<String> installed = new ArrayList<>();
        for (ZipsInternal.InstalledAppList.InstalledApp app
                : zCommand.parseFrom(replies.get(1)).getZipsInternalCmd().getResponseListInstalledApps().getApplist().getAppsList()) {
            installed.add(app.getPackageName());
        }
        assertTrue(installed.contains(own));
        ZipsInternal.VersionData version = zCommand.parseFrom(replies.get(2)).getZipsInternalCmd().getResponseGetVersionFiles().getVersionData();
        assertEquals("13023", version.getVersion());
        assertEquals(own, version.getApplicationBundleId());
        assertEquals(29, version.getKnoxVersionInt());
        Map<String, String> files = new HashMap<>();
        for (ZipsInternal.VersionData.VersionFile file : version.getFilesList()) {
            files.put(file.getName(), file.getHash().toLowerCase());
        }
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(list)) {
            sha.append(String.format("%02x", b));
        }
        assertEquals(Map.of("zdb-whitelist.bin", sha.toString()), files);

        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(
                List.of(ShadowScanResult.newInstance("Cafe", "aa:bb:cc:dd:ee:02", "[WPA2-PSK-CCMP]", -50, 2412)));
        // The engine asks from its own thread (the root check runs rules, which refuse the main one).
        Thread engine = new Thread(() -> {
            for (ZipsInternal.zips_event_names name : new ZipsInternal.zips_event_names[] {
                    ZipsInternal.zips_event_names.EVENT_GET_BASE_STATION, ZipsInternal.zips_event_names.EVENT_GET_ACCESS_POINT,
                    ZipsInternal.zips_event_names.EVENT_GET_APPLICATION_DETAILS, ZipsInternal.zips_event_names.EVENT_GET_JAILBROKEN_STATUS,
                    ZipsInternal.zips_event_names.EVENT_LIST_ACCESSPOINTS, ZipsInternal.zips_event_names.EVENT_GET_MAC_ADDRESS,
                    ZipsInternal.zips_event_names.EVENT_GET_PHONE_NUMBER}) {
                internal(name, ZipsInternal.zIPSEvent.newBuilder());
            }
        });
        engine.start();
        engine.join();
        List<String> answered = new ArrayList<>();
        for (byte[] reply : sent.of("notifyCommand").subList(3, sent.of("notifyCommand").size())) {
            answered.add(zCommand.parseFrom(reply).getHeader().getZipsInternalCommand().name());
        }
        assertEquals(List.of("COMMAND_GET_BASE_STATION", "COMMAND_GET_ACCESS_POINT", "COMMAND_GET_APPLICATION_DETAILS",
                "COMMAND_GET_JAILBROKEN_STATUS", "COMMAND_LIST_ACCESSPOINTS", "COMMAND_GET_MAC_ADDRESS", "COMMAND_GET_PHONE_NUMBER"), answered);
        assertEquals("aa:bb:cc:dd:ee:02", zCommand.parseFrom(sent.of("notifyCommand").get(7)).getZipsInternalCmd()
                .getResponseListWifiAccessPoints().getAplist().getAccesspoints(0).getBssid());
    }

    @Test
    public void sslStripCheckReportsARewrittenPageAndAcknowledges() throws Exception {
        trm(ZipsZcloud.TRMUpdate.newBuilder(), ThreatType.SSL_STRIP.getValue(), true);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String page = "http://localhost:" + server.getAddress().getPort() + "/ssl_accept/page.html";
        server.createContext("/", exchange -> {
            byte[] body = ("<a href=\"" + page + "\">next</a>").getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            zips(ZipsZcloud.zips_command_names.COMMAND_CHECK_SSL_STRIP, "ssl-1", ZipsZcloud.zIPSCommand.newBuilder()
                    .setCheckSslStrip(ZipsZcloud.zCommandCheckSslStrip.newBuilder().setUrl(page.replace("ssl_accept", "ssl_test"))));
            awaitSent("notifyEvent", 2);
        } finally {
            server.stop(0);
        }

        assertEquals(ThreatType.SSL_STRIP.getValue(), sent.detected().get(0).getType());
        zEventCommandExecuted ack = zEvent.parseFrom(sent.of("notifyEvent").get(1)).getGeneralEvent().getCmdExe();
        assertEquals("ssl-1", ack.getCommandId());
        assertTrue(ack.getSslCheckSummary().getHttpResponseDump().contains(page));
    }

    @Test
    public void detectionStartRunsTheDeviceChecks() throws Exception {
        trm(ZipsZcloud.TRMUpdate.newBuilder(), ThreatType.ANDROID_NOT_UPDATED.getValue(), false, ThreatType.DEVICE_ROOTED.getValue(), false);
        report(ThreatType.DEVICE_ROOTED, null);
        zips(ZipsZcloud.zips_command_names.COMMAND_VULNERABLE_OS, "os-1", ZipsZcloud.zIPSCommand.newBuilder()
                .setVulnerableOs(ZipsZcloud.zCommandVulnerableOs.newBuilder().setVulnerable(true)));
        trm(ZipsZcloud.TRMUpdate.newBuilder(), ThreatType.ANDROID_NOT_UPDATED.getValue(), true);
        assertTrue(sent.detected().isEmpty());

        ZDetection.startDetecting(context);
        ZDetection.stopDetecting();

        assertEquals(ThreatType.ANDROID_NOT_UPDATED.getValue(), sent.detected().get(0).getType());
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.DEVICE_ROOTED).isEmpty());
    }
}
