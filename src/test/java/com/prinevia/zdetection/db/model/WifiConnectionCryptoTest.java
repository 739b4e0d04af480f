package com.prinevia.zdetection.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prinevia.zips.ZIAPAndroidInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionCryptoTest {

    @Test
    public void encryptedRowDecryptsBackAndKeepsItsLookupKey() {
        WifiConnection connection = new WifiConnection("aa:bb:cc:dd:ee:ff", "Cafe Net", "192.168.1.1", "8.8.8.8", "1.1.1.1");
        String lookupKey = connection.getEncryptedBssid();

        connection.encrypt();
        assertEquals(lookupKey, connection.bssid);
        assertFalse(connection.ssid.contains("Cafe"));

        connection.decrypt();
        assertEquals("aa:bb:cc:dd:ee:ff", connection.bssid);
        assertEquals("Cafe Net", connection.ssid);
        assertEquals("192.168.1.1", connection.gw);
        assertEquals("8.8.8.8", connection.dns1);
        assertEquals("1.1.1.1", connection.dns2);
    }

    @Test
    public void textThatWasNeverEncryptedGivesNull() {
        assertNull(ZIAPAndroidInterface.decrypt("Cafe Net".getBytes(), "network-key-placeholder"));
    }
}
