package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zdetection.AppStrings;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.internalevent.ThreatMitigationImpl;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;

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

    /** The cloud's URLs, as its UPDATE_CLOUD_URLS event gives them. */
    private static void cloudUrls(String malwareScanUrl) {
        Zcloud.runnerEvent(zEvent.newBuilder()
                .setHeader(zEventHeader.newBuilder()
                        .setType(event_type.ZIPS_INTERNAL_EVENT)
                        .setZipsInternalEvent(ZipsInternal.zips_event_names.EVENT_UPDATE_CLOUD_URLS))
                .setZipsInternalEvent(ZipsInternal.zIPSEvent.newBuilder()
                        .setActionUpdateCloudUrls(ZipsInternal.zEventUpdateCloudUrls.newBuilder().setMalwareScanUrl(malwareScanUrl)))
                .build().toByteArray());
    }

    @Test
    public void sinkholeResponseBlocksAllButTheAppsOwnServers() throws Exception {
        app.getSharedPreferences("sinkhole_settings", 0).edit().putString("SinkholeSettings",
                "{\"SinkholeIncludedAddresses\":[{\"Address\":\"default\"}],\"SinkholeExcludedAddresses\":[]}").commit();
        cloudUrls("https://scan.cloud.example/api/query/v1");

        new ThreatMitigationImpl().applySinkhole(app, threat("sinkhole-threat"));
        ZVpnService service = startRequestedVpn();
        awaitStat(service, "Sinkhole", true);
        visit("http://bad.example/page");
        visit("https://scan.cloud.example/api/upload/v1");

        assertEquals(1, awaitStat(service, "UrlsSeen", 2).getInt("Blocked"));
        assertEquals("sinkhole-threat", ZVpnService.sinkholeOriginalThreatUUID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(AppStrings.network_sinkhole_block_all), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tunnelResponseTunnelsTheTraffic() throws Exception {
        new ThreatMitigationImpl().tunnelTraffic(app, threat("tunnel-threat"));

        awaitStat(startRequestedVpn(), "Tunnel", true);
        assertEquals("tunnel-threat", ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID);
    }
}
