package com.prinevia.zdetection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperNetworksTest {

    @Test
    public void trustAndSuppressionAreKeptPerNetworkUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        WifiHelper.setNetworkTrusted(context, "Cafe Net", true);
        WifiHelper.setNetworkSuppressAlerts(context, "Home", true);

        assertTrue(WifiHelper.getNetworkTrusted(context, "Cafe Net"));
        assertFalse(WifiHelper.getNetworkTrusted(context, "Home"));
        assertTrue(WifiHelper.getNetworkSuppressedAlerts(context, "Home"));
        assertFalse(WifiHelper.getNetworkSuppressedAlerts(context, "Cafe Net"));

        WifiHelper.setNetworkTrusted(context, "Cafe Net", false);
        assertFalse(WifiHelper.getNetworkTrusted(context, "Cafe Net"));
        assertTrue(WifiHelper.getNetworkSuppressedAlerts(context, "Home"));
    }
}
