package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.prinevia.standin.SentMessages;
import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.VpnNotificationService;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zips.zcloud.ZipsZcloud.UpdatePhishingPolicy.PhishingDetectionAction;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The local VPN started by the phishing policy and by the unsecured Wi-Fi notification: the URL
 * check, the whitelist, network changes and stopping.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalVpnTestBase.ShadowVpnBuilder.class)
public class ZVpnServiceTest extends LocalVpnTestBase {

    @Rule
    public final SentMessages sent = new SentMessages();

    /** The cloud's phishing policy: local VPN on or off, phishing alerted. */
    private static void phishingPolicy(boolean localVpn) {
        phishingPolicy(localVpn, PhishingDetectionAction.ALERT);
    }

    private static void phishingPolicy(boolean localVpn, PhishingDetectionAction action) {
        Zcloud.cloudCommand(zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder()
                        .setType(command_type.ZIPS_COMMAND)
                        .setZipsCommand(ZipsZcloud.zips_command_names.COMMAND_UPDATE_PHISHING_POLICY))
                .setZipsCmd(ZipsZcloud.zIPSCommand.newBuilder()
                        .setUpdatePhishingPolicy(ZipsZcloud.UpdatePhishingPolicy.newBuilder().setLocalVpn(localVpn)
                                .setPhishingDetectionAction(action)))
                .build().toByteArray());
    }

    @Test
    public void phishingPolicyAsksForConsentThenStartsTheVpnWithPhishingRules() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ZipsStatistics.setBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", true);
        phishingPolicy(true);
        assertEquals("consent", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowVpnService.setPrepareResult(null);
        VpnUtil.applyPolicy(app);
        ZVpnService service = startRequestedVpn();

        assertTrue(ZVpnService.isRunning());
        assertTrue(ZVpnService.isPhishingVpnEnabled());
        awaitStat(service, "Phishing", true);
    }

    /**
     * The phishing engine answers a lookup at once, or later with a reply event.
     */
    @Test
    public void checkedUrlIsLookedUpAndTheAnswerGoesBackToZwall() throws Exception {
        ZipsStatistics.setBooleanStat("COLLECT_9", true);
        List<String> lookups = new ArrayList<>();
        ListenerHandle handle = ZDeviceEvents.getInstance().listen("com.prinevia.zphish.lookup", (name, data, cb) -> {
            lookups.add(data);
            if (data.contains("later")) {
                ZDeviceEvents.getInstance().submit("com.prinevia.zphish.reply", data.replace("}", ",\"phishing\":true}"));
                cb.onCallback("{\"lookup\":true}");
            } else {
                cb.onCallback("{\"phishing\":true}");
            }
        });
        try {
            phishingPolicy(true);
            ZVpnService service = startRequestedVpn();
            visit("http://later.example/");
            awaitStat(service, "PhishingUrls", 1);
            visit("http://phish.example/login");

            awaitStat(service, "PhishingUrls", 2);
            JSONObject lookup = new JSONObject(lookups.get(1));
            assertEquals("http://phish.example/login", lookup.getString("url"));
            assertEquals("zwall-", lookup.getString("sessionkey").substring(0, 6));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Phishing site blocked: http://phish.example/login", ZDetection.getLogs(app).get(0).getBody());
        } finally {
            ZDeviceEvents.getInstance().unlisten(handle);
            ZipsStatistics.setBooleanStat("COLLECT_9", false);
        }
    }

    @Test
    public void zprotectBlacklistedHostIsPhishingWithoutALookup() throws Exception {
        ZipsStatistics.setBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", true);
        ZipsStatistics.setStat("STAT_ZPROTECT_PHISHING_BLACKLIST", "[\"evil.example\"]");
        phishingPolicy(true);
        ZVpnService service = startRequestedVpn();
        awaitStat(service, "Rules", 3);

        visit("http://fine.example/");
        visit("http://evil.example/");

        assertEquals(1, awaitStat(service, "UrlsSeen", 2).getInt("PhishingUrls"));
    }

    @Test
    public void blockPolicyReachesTheRunningVpn() throws Exception {
        ZipsStatistics.setBooleanStat("COLLECT_9", true);
        ZipsStatistics.setBooleanStat("COLLECT_72", true);
        ListenerHandle handle = ZDeviceEvents.getInstance().listen("com.prinevia.zphish.lookup",
                (name, data, cb) -> cb.onCallback("{\"phishing\":true}"));
        try {
            phishingPolicy(true);
            ZVpnService service = startRequestedVpn();
            awaitStat(service, "Phishing", true);

            // Until the rules are reloaded, a phishing site is reported as opened (72).
            phishingPolicy(true, PhishingDetectionAction.BLOCK);
            int last = 0;
            for (int i = 1; i <= 50 && last != ThreatType.MALICIOUS_WEBSITE.getValue(); i++) {
                visit("http://phish" + i + ".example/");
                awaitStat(service, "PhishingUrls", i);
                List<ZipsZcloud.zEventThreatDetected> detected = sent.detected();
                last = detected.get(detected.size() - 1).getType();
            }
            assertEquals(ThreatType.MALICIOUS_WEBSITE.getValue(), last);
        } finally {
            ZDeviceEvents.getInstance().unlisten(handle);
            ZipsStatistics.setBooleanStat("COLLECT_9", false);
            ZipsStatistics.setBooleanStat("COLLECT_72", false);
        }
    }

    @Test
    public void whitelistedHostIsKeptAndPassesAfterTheReload() throws Exception {
        phishingPolicy(true);
        ZVpnService service = startRequestedVpn();
        int whitelisted = awaitStat(service, "Rules", 2).getInt("Whitelisted");

        ZVpnService.runOnVpnService(app, new VpnNameRunnable("https://good.example/page"));
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> kept = app.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE).getStringSet("whitelist", null);
        assertEquals(Set.of("good.example"), kept);
        awaitStat(service, "Whitelisted", whitelisted + 1);
        visit("https://good.example/other");
        visit("https://unknown.example/");
        assertEquals(1, awaitStat(service, "UrlsSeen", 2).getInt("UrlsChecked"));

        // A link that java.net.URI refuses keeps its host; a bare host that begins with "http" is kept whole.
        ZVpnService.runOnVpnService(app, new VpnNameRunnable("https://other.example/find?q=a|b"));
        ZVpnService.runOnVpnService(app, new VpnNameRunnable("httpbin.example"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("good.example", "other.example", "httpbin.example"),
                app.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE).getStringSet("whitelist", null));
    }

    @Test
    public void networkChangeKeepsTheVpnRunning() throws Exception {
        phishingPolicy(true);
        ZVpnService service = startRequestedVpn();

        ZDetectionInternal.notifyNetworkConnect("aa:bb", true);

        assertTrue(ZVpnService.isRunning());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void phishingPolicyOffStopsTheVpnWithNothingElseToDo() throws Exception {
        phishingPolicy(true);
        ZVpnService service = startRequestedVpn();
        awaitStat(service, "Phishing", true);

        phishingPolicy(false);
        for (int i = 0; i < 1500 && ZVpnService.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse(ZVpnService.isPhishingVpnEnabled());
        assertFalse(ZVpnService.isRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The user taps an action of the unsecured Wi-Fi notification while on Wi-Fi "aa:bb". */
    private void tapOnWifi(String action) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        Intent tap = new Intent(app, VpnNotificationService.class).putExtra(action, true).putExtra("ID", "aa:bb");
        Robolectric.buildIntentService(VpnNotificationService.class, tap).handleIntent();
    }

    @Test
    public void protectTunnelsTheWifiAndOnlyAlwaysSuppressesItsAlerts() throws Exception {
        WifiHelper.setNetworkTrusted(app, "aa:bb", true);
        tapOnWifi("PROTECT_ALWAYS");

        awaitStat(startRequestedVpn(), "Tunnel", true);
        assertFalse(WifiHelper.getNetworkTrusted(app, "aa:bb"));
        assertTrue(WifiHelper.getNetworkSuppressedAlerts(app, "aa:bb"));

        tapOnWifi("PROTECT_ONCE");
        assertFalse(WifiHelper.getNetworkSuppressedAlerts(app, "aa:bb"));
    }

    @Test
    public void enableTunnelsTheWifiAndRemembersTheChoice() throws Exception {
        tapOnWifi("ENABLE");

        awaitStat(startRequestedVpn(), "Tunnel", true);
        assertTrue(ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", false));
    }

    @Test
    public void trustMarksTheWifiTrustedAndStopsTheVpn() throws Exception {
        tapOnWifi("PROTECT_ONCE");
        startRequestedVpn();

        tapOnWifi("TRUST");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WifiHelper.getNetworkTrusted(app, "aa:bb"));
        assertFalse(ZVpnService.isRunning());
    }
}
