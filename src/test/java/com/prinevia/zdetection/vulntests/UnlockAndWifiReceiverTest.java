package com.prinevia.zdetection.vulntests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.utils.ThreadingHelper;
import com.prinevia.zdeviceevents.ListenerHandle;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Broadcasts as the system sends them to the receiver the running app registered.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockAndWifiReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends the broadcast and waits until the receiver's task on the engine's task thread is done. */
    private void deliver(Intent intent) throws Exception {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        ThreadingHelper.getInstance().scheduleTask(done::countDown, 0);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static Intent connectivity(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void wifiConnectReconnectAndDisconnectLeaveOneEncryptedRow() throws Exception {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"Cafe Net\"");
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        dhcp.dns1 = 0x08080808;
        shadowOf(wifi).setDhcpInfo(dhcp);

        deliver(connectivity(true));
        deliver(connectivity(true)); // a quick repeat is no new connection
        deliver(connectivity(false));

        String encryptedBssid = new WifiConnection("aa:bb:cc:dd:ee:ff", "", "", "", "").getEncryptedBssid();
        List<WifiConnection> rows = cupboard().withContext(context).query(ZDetectionProvider.getContentUriWifi(context)
                .buildUpon().appendPath("bssid").appendPath(encryptedBssid).build(), WifiConnection.class).list();
        assertEquals(1, rows.size());
        WifiConnection row = rows.get(0);
        assertNotEquals("Cafe Net", row.ssid);
        row.decrypt();
        assertEquals("Cafe Net", row.ssid);
        assertEquals("192.168.1.1", row.gw);
        assertEquals("8.8.8.8", row.dns1);
        assertTrue(row.disconnectTime >= row.connectTime);
    }

    @Test
    public void userPresentSubmitsTheDeviceEvent() throws Exception {
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        ListenerHandle handle = ZDeviceEvents.getInstance().listen("com.prinevia.zdetection.user_present",
                (name, data, callback) -> seen.add(name));
        try {
            deliver(new Intent(Intent.ACTION_USER_PRESENT));
            assertEquals("com.prinevia.zdetection.user_present", seen.poll(10, TimeUnit.SECONDS));
        } finally {
            ZDeviceEvents.getInstance().unlisten(handle);
        }
    }
}
