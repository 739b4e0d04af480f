package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.internalevent.ThreatMitigationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The threat responses that use the local VPN: the network sinkhole and the tunnel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalVpnTestBase.ShadowVpnBuilder.class)
public class ThreatResponseVpnTest extends LocalVpnTestBase {

    private static Threat threat(String uuid) {
        Threat threat = new Threat();
        threat.threatUUID = uuid;
        return threat;
    }

    @Test
    public void sinkholeResponseBlocksTheCloudsAddresses() throws Exception {
        app.getSharedPreferences("sinkhole_settings", 0).edit().putString("SinkholeSettings",
                "{\"SinkholeIncludedAddresses\":[{\"Address\":\"bad.example\"}],\"SinkholeExcludedAddresses\":[]}").commit();

        new ThreatMitigationImpl().applySinkhole(app, threat("sinkhole-threat"));
        ZVpnService service = startRequestedVpn();
        awaitStat(service, "Sinkhole", true);
        visit("http://bad.example/page");
        visit("http://good.example/page");

        assertEquals(1, awaitStat(service, "UrlsSeen", 2).getInt("Blocked"));
        assertEquals("sinkhole-threat", ZVpnService.sinkholeOriginalThreatUUID);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bad.example"));
    }

    @Test
    public void tunnelResponseTunnelsTheTraffic() throws Exception {
        new ThreatMitigationImpl().tunnelTraffic(app, threat("tunnel-threat"));

        awaitStat(startRequestedVpn(), "Tunnel", true);
        assertEquals("tunnel-threat", ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID);
    }
}
