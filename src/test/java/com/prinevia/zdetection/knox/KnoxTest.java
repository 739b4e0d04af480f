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

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zips.NPAService;
import com.prinevia.zips.ZipsDeviceAdminReceiver;
import com.prinevia.zips.internal.ZipsInternal;
import com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService;
import com.smartone.zips.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Knox from the running app, with the Knox SDK stand-in as the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KnoxTest.SentCommands.class, instrumentedPackages = "com.prinevia.zips.Zcloud")
public class KnoxTest {

    private static final String LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";

    /** Keeps what the app hands the native engine as commands. */
    @Implements(com.prinevia.zips.Zcloud.class)
    public static class SentCommands {
        static final List<byte[]> sent = new ArrayList<>();

        @Implementation
        protected static void notifyCommand(byte[] command) {
            sent.add(command);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void enablingDeviceAdminShowsToastAndAsksForLicence() {
        KnoxManager.setApiKey(app, "standard-key", KnoxManager.KnoxKeyType.STANDARD);

        new ZipsDeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));

        assertEquals(app.getString(R.string.zcore_device_admin_enabled), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(LICENSE_STATUS, sent.get(sent.size() - 1).getAction());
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

        SentCommands.sent.clear();
        binder.onDataAvailable("profile", Arrays.asList(flow, "not json"));

        assertEquals(1, SentCommands.sent.size());
        Zcloud.zCommand command = Zcloud.zCommand.parseFrom(SentCommands.sent.get(0));
        assertEquals(ZipsInternal.zips_command_names.COMMAND_NETWORK_FLOW_EVENT, command.getHeader().getZipsInternalCommand());
        ZipsInternal.zCommandNetworkFlowEvent event = command.getZipsInternalCmd().getResponseNetworkFlowEvent();
        assertEquals(4242, event.getPid());
        assertEquals("example.invalid", event.getHostname());
        assertEquals(1700000000, event.getTimestamp());
    }
}
