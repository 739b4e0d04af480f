package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.OutputStream;

/**
 * The local VPN in its host: the user has consented to a VPN, and the tunnel the system would
 * establish is a pipe whose lines the zwall stand-in takes as the URLs it sees. Subclasses run
 * with {@code @Config(shadows = LocalVpnTestBase.ShadowVpnBuilder.class)}.
 */
public abstract class LocalVpnTestBase {

    /** The system's part: establish() hands out the read end of the test's pipe. */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        static ParcelFileDescriptor tunnel;

        @Implementation
        protected ParcelFileDescriptor establish() {
            return tunnel;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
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
    ZVpnService startRequestedVpn() throws Exception {
        assertEquals(ZVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ShadowVpnBuilder.tunnel = pipe[0];
        traffic = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
        controller = Robolectric.buildService(ZVpnService.class).create().startCommand(0, 1);
        return controller.get();
    }

    void visit(String url) throws Exception {
        traffic.write((url + "\n").getBytes());
        traffic.flush();
    }

    /** Waits until zwall's GET_STATS has the value, running the main looper meanwhile. */
    static JSONObject awaitStat(ZVpnService service, String key, Object value) throws Exception {
        JSONObject stats = service.api.getStats();
        for (int i = 0; i < 1500 && !value.equals(stats.opt(key)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            stats = service.api.getStats();
        }
        assertEquals(stats.toString(), value, stats.opt(key));
        return stats;
    }
}
