package com.prinevia.zips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine hands a certificate's bytes to ZIAPSignatureParser and reads the ZIAPSignature back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZIAPSignatureParserTest {

    @Test
    public void givesTheRsaModulusWithoutSignByteAndTheSubject() throws Exception {
        X509Certificate leaf = (X509Certificate) CertificateNameVerifierTest.cert("leaf.pem");
        byte[] modulus = ((RSAPublicKey) leaf.getPublicKey()).getModulus().toByteArray();

        ZIAPSignature signature = ZIAPSignatureParser.getPublicKey(leaf.getEncoded());

        assertArrayEquals(java.util.Arrays.copyOfRange(modulus, 1, modulus.length), signature.getPublicKey());
        assertTrue(signature.getSubjectName().contains("CN=*.example.test"));
    }

    @Test
    public void bytesThatAreNoCertificateGiveNull() {
        assertNull(ZIAPSignatureParser.getPublicKey(new byte[]{1, 2, 3}));
    }
}
