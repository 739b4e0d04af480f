package com.prinevia.zdetection.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.prinevia.standin.SentMessages;
import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.NPAService;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.ZipsDeviceAdminReceiver;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zips.zcloud.ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type;
import com.prinevia.zips.zcloud.ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature;
import com.prinevia.zips.zcloud.ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature_type;
import com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService;
import com.smartone.zips.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Knox from the running app, with the Knox SDK stand-in as the device: with no Knox licence active,
 * Knox refuses every policy the app asks for, and the app logs the refusal and goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxTest {

    private Context app;
    @Rule
    public final SentMessages sent = new SentMessages();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The cloud sends a zips command, as the native side does, through Zcloud.cloudCommand. */
    private static void cloudCommand(ZipsZcloud.zips_command_names name, ZipsZcloud.zIPSCommand.Builder payload) {
        Zcloud.cloudCommand(zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setType(command_type.ZIPS_COMMAND).setCommandId("c")
                        .setZipsCommand(name))
                .setZipsCmd(payload)
                .build().toByteArray());
    }

    private static void dataLossPrevention(interface_type... blocked) {
        cloudCommand(ZipsZcloud.zips_command_names.COMMAND_ADV_DETECTION_AND_DATA_LOSS_PREVENTION,
                ZipsZcloud.zIPSCommand.newBuilder().setAdvDetectionAndDataLossPrevention(
                        ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.newBuilder()
                                .addAllBlockedInterfaces(Arrays.asList(blocked))));
    }

    private static void enableKnoxFeatures(knox_feature... features) {
        cloudCommand(ZipsZcloud.zips_command_names.COMMAND_ENABLE_KNOX_FEATURES,
                ZipsZcloud.zIPSCommand.newBuilder().setEnableKnoxFeatures(
                        ZipsZcloud.zCommandEnableKnoxFeatures.newBuilder().addAllEnabledFeatures(Arrays.asList(features))));
    }

    private static knox_feature feature(knox_feature_type type, String ip, String ssid) {
        return knox_feature.newBuilder().setType(type).setIp(ip).setSsid(ssid).build();
    }

    /** The threat responses give ARP_MITM these responses, then the engine reports one. */
    private static void reportArpMitmWith(ZipsZcloud.response_type... responses) {
        ZDetectionInternal.getThreatResponseManager().setThreatResponses(ZipsZcloud.TRMUpdate.newBuilder()
                .addThreatResponses(ZipsZcloud.ThreatResponse.newBuilder()
                        .setThreat(ThreatType.ARP_MITM.getValue()).addAllResponses(Arrays.asList(responses)))
                .build());
        Zcloud.runnerEvent(zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder().setType(event_type.ZIPS_INTERNAL_EVENT)
                        .setZipsInternalEvent(ZipsInternal.zips_event_names.EVENT_REPORT_ATTACK))
                .setZipsInternalEvent(ZipsInternal.zIPSEvent.newBuilder().setActionReportAttack(
                        ZipsInternal.zEventReportAttack.newBuilder().setExternalThreat(ZipsZcloud.zEventThreatDetected.newBuilder()
                                .setType(ThreatType.ARP_MITM.getValue())
                                .setNetworkThreat(ZipsZcloud.zEventThreatDetected.zNetworkAttack.newBuilder()
                                        .setAttackerIp("10.9.8.7")))))
                .build().toByteArray());
    }

    /** What KnoxManager asked Knox for and logged as refused, in order. */
    private List<String> refused() throws IOException {
        List<String> refused = new ArrayList<>();
        for (String line : sent.logs()) {
            if (line.startsWith("ZKNOX - (") && line.endsWith(" failed: java.lang.SecurityException: No active Knox licence)")) {
                refused.add(line.substring("ZKNOX - (".length(), line.indexOf(" failed: ")));
            }
        }
        return refused;
    }

    @Test
    public void reportedAttackAsksKnoxForItsResponsesWhichTheMissingLicenceRefuses() throws IOException {
        reportArpMitmWith(ZipsZcloud.response_type.KNOX_BLOCK_ALL_NETWORK, ZipsZcloud.response_type.KNOX_BLOCK_BLUETOOTH,
                ZipsZcloud.response_type.KNOX_BLOCK_CELLULAR_DATA, ZipsZcloud.response_type.KNOX_BLOCK_PHONECALLS,
                ZipsZcloud.response_type.KNOX_BLOCK_SMS);

        assertEquals(Arrays.asList("blockAllNetworkWithFirewall", "blockAllBluetooth", "blockCellularData",
                "blockPhonecalls", "blockSMS"), refused());
    }

    @Test
    public void dataLossPreventionAsksToBlockItsInterfacesOnAttackAndToAllowThoseDropped() throws IOException {
        dataLossPrevention(interface_type.BLUETOOTH, interface_type.NFC);
        assertEquals(Collections.emptyList(), refused());

        reportArpMitmWith(ZipsZcloud.response_type.KNOX_DATA_LOSS_PREVENTION);
        assertEquals(new HashSet<>(Arrays.asList("data loss prevention BLUETOOTH allowed=false",
                "data loss prevention NFC allowed=false")), new HashSet<>(refused()));

        dataLossPrevention(interface_type.NFC);
        assertEquals(Arrays.asList("data loss prevention BLUETOOTH allowed=true"), refused().subList(2, refused().size()));
    }

    @Test
    public void enableKnoxFeaturesAsksForTheListAndToRevertWhatLeavesIt() throws IOException {
        knox_feature firewall = feature(knox_feature_type.BLOCK_FIREWALL_IP, "10.1.1.1", "");
        enableKnoxFeatures(feature(knox_feature_type.PREVENT_VPN, "", ""), firewall,
                feature(knox_feature_type.BLOCK_WIFI_SSID, "", "cafe"));
        enableKnoxFeatures(firewall);

        assertEquals(Arrays.asList("blockVpns", "firewallIP 10.1.1.1", "blockWifiSSID cafe",
                "allowVpns", "unblockWifiSSID cafe", "firewallIP 10.1.1.1"), refused());
    }

    @Test
    public void enablingDeviceAdminShowsToastAndAsksForLicence() {
        KnoxManager.setApiKey(app, "standard-key", KnoxManager.KnoxKeyType.STANDARD);

        new ZipsDeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));

        assertEquals(app.getString(R.string.zcore_device_admin_enabled), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS",
                broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void refusedLicenceReachesKnoxLicenseReceiver() {
        KnoxManager.setApiKey(app, "mtd-key", KnoxManager.KnoxKeyType.ADVANCED_MTD);
        KnoxManager.activateLicense(app);

        // The refusal is a listed error code; the receiver's toast texts were stripped from the
        // first commit (ids -1), so that branch ends in NotFoundException.
        assertThrows(Resources.NotFoundException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertFalse(KnoxManager.isMtdActivated(app));
    }

    @Test
    public void npaServiceTurnsFlowRecordIntoNetworkFlowCommand() throws Exception {
        INetworkAnalyticsService binder = (INetworkAnalyticsService)
                Robolectric.buildService(NPAService.class).create().get().onBind(new Intent());
        String flow = "{\"uid\":10123,\"pid\":4242,\"puid\":0,\"ppid\":1,\"sport\":40000,\"dport\":443,"
                + "\"protocol\":6,\"src\":\"10.0.0.2\",\"dst\":\"10.0.0.9\",\"procname\":\"app\","
                + "\"parentprocname\":\"zygote\",\"hostname\":\"example.invalid\",\"iface\":\"wlan0\",\"end\":1700000000}";

        binder.onDataAvailable("profile", Arrays.asList(flow, "not json"));

        List<byte[]> commands = sent.of("notifyCommand");
        assertEquals(1, commands.size());
        zCommand command = zCommand.parseFrom(commands.get(0));
        assertEquals(ZipsInternal.zips_command_names.COMMAND_NETWORK_FLOW_EVENT, command.getHeader().getZipsInternalCommand());
        ZipsInternal.zCommandNetworkFlowEvent event = command.getZipsInternalCmd().getResponseNetworkFlowEvent();
        assertEquals(4242, event.getPid());
        assertEquals("example.invalid", event.getHostname());
        assertEquals(1700000000, event.getTimestamp());
    }
}
