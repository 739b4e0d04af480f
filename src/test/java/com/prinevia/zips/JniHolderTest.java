package com.prinevia.zips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine fills these holders' fields over JNI and reads them back through the getters, any
 * number of times and in any order.
 */
@RunWith(RobolectricTestRunner.class)
public class JniHolderTest {

    @Test
    public void httpResponseGivesBackWhatTheEngineFilled() {
        JniHTTPResponse response = new JniHTTPResponse();
        response.status = 200;
        response.headers = new String[]{"Content-Type: application/json"};
        response.body = "{}".getBytes();
        response.cert = new byte[]{1, 2};
        response.hashCert = "pin";
        response.exception = "none";
        response.hasWhitelistCert = true;
        for (int i = 0; i < 300; i++) {
            assertEquals(200, response.getStatus());
            assertArrayEquals(new String[]{"Content-Type: application/json"}, response.getHeaders());
            assertArrayEquals("{}".getBytes(), response.getBody());
            assertArrayEquals(new byte[]{1, 2}, response.getCert());
            assertEquals("pin", response.getHashCert());
            assertEquals("none", response.getException());
            assertTrue(response.isHasWhitelistCert());
        }
    }

    @Test
    public void fileDigestGivesBackWhatTheEngineFilled() {
        ZIAPFileDigest digest = new ZIAPFileDigest();
        digest._size = 4096;
        digest._crc16 = 0xbeef;
        digest._digest = new byte[]{3};
        digest._md5Digest = new byte[]{5};
        for (int i = 0; i < 300; i++) {
            assertEquals(4096, digest.getSize());
            assertEquals(0xbeef, digest.getCRC16());
            assertArrayEquals(new byte[]{3}, digest.getDigest());
            assertArrayEquals(new byte[]{5}, digest.getMD5Digest());
        }
    }
}
