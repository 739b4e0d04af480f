package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The local VPN in its host: Robolectric gives VPN consent, and the tunnel the system would
 * establish is a pipe whose lines the zwall stand-in takes as the URLs it sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZVpnServiceTest.ShadowVpnBuilder.class)
public class ZVpnServiceTest {

    /** The system's part: establish() hands out the read end of the test's pipe. */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        static ParcelFileDescriptor tunnel;

        @Implementation
        protected ParcelFileDescriptor establish() {
            return tunnel;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ZVpnService> controller;
    private OutputStream traffic;

    @Before
    public void userHasConsented() {
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stop() throws Exception {
        if (controller != null) {
            controller.destroy();
            traffic.close();
        }
        ZVpnService.setIsPhishingVpnEnabled(false);
        ZVpnService.isNetworkSinkholeEnabled = false;
        ZVpnService.isTunnelUnsecureTrafficEnabled = false;
    }

    /** Starts the service the app asked for, as the system does, with a fresh tunnel. */
    private ZVpnService startRequestedVpn() throws Exception {
        assertEquals(ZVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ShadowVpnBuilder.tunnel = pipe[0];
        traffic = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
        controller = Robolectric.buildService(ZVpnService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private void visit(String url) throws Exception {
        traffic.write((url + "\n").getBytes());
        traffic.flush();
    }

    /** Waits until zwall's GET_STATS has the value, running the main looper meanwhile. */
    private static JSONObject awaitStat(ZVpnService service, String key, Object value) throws Exception {
        JSONObject stats = service.api.getStats();
        for (int i = 0; i < 250 && !value.equals(stats.opt(key)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            stats = service.api.getStats();
        }
        assertEquals(stats.toString(), value, stats.opt(key));
        return stats;
    }

    private static void enablePhishingPolicy(Context context) {
        ZipsStatistics.setBooleanStat("STAT_PHISHING_FEATURE_ENABLED", true);
        ZipsStatistics.setBooleanStat("STAT_PHISHING_LOCAL_VPN", true);
        VpnUtil.applyPolicy(context);
    }

    @Test
    public void phishingPolicyAsksForConsentThenStartsTheVpnWithPhishingRules() throws Exception {
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        enablePhishingPolicy(app);
        assertEquals(consent, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowVpnService.setPrepareResult(null);
        VpnUtil.applyPolicy(app);
        ZVpnService service = startRequestedVpn();

        assertTrue(ZVpnService.isRunning());
        assertTrue(ZVpnService.isPhishingVpnEnabled());
        awaitStat(service, "Phishing", true);
    }

    @Test
    public void checkedUrlIsLookedUpAndTheAnswerGoesBackToZwall() throws Exception {
        ZipsStatistics.setBooleanStat("COLLECT_9", true);
        List<String> lookups = new ArrayList<>();
        ListenerHandle handle = ZDeviceEvents.getInstance().listen("com.prinevia.zphish.lookup", (name, data, cb) -> {
            lookups.add(data);
            cb.onCallback("{\"phishing\":true}");
        });
        try {
            enablePhishingPolicy(app);
            ZVpnService service = startRequestedVpn();
            visit("http://phish.example/login");

            awaitStat(service, "PhishingUrls", 1);
            JSONObject lookup = new JSONObject(lookups.get(0));
            assertEquals("http://phish.example/login", lookup.getString("url"));
            assertEquals("zwall-", lookup.getString("sessionkey").substring(0, 6));
        } finally {
            ZDeviceEvents.getInstance().unlisten(handle);
            ZipsStatistics.setBooleanStat("COLLECT_9", false);
        }
    }

    @Test
    public void whitelistedHostIsKeptAndPassesAfterTheReload() throws Exception {
        enablePhishingPolicy(app);
        ZVpnService service = startRequestedVpn();
        awaitStat(service, "Whitelisted", 0);

        ZVpnService.runOnVpnService(app, new VpnNameRunnable("https://good.example/page"));
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> kept = app.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE).getStringSet("whitelist", null);
        assertEquals(Set.of("good.example"), kept);
        awaitStat(service, "Whitelisted", 1);
        visit("https://good.example/other");
        visit("https://unknown.example/");
        assertEquals(1, awaitStat(service, "UrlsSeen", 2).getInt("UrlsChecked"));
    }

    @Test
    public void stoppingStopsTheVpn() throws Exception {
        enablePhishingPolicy(app);
        ZVpnService service = startRequestedVpn();

        ZVpnService.stopVpnIfRunning(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ZVpnService.isRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
