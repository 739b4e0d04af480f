package com.prinevia.zips;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.prinevia.zdetection.apisecurity.PinnedCertStore;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine creates a ZTrustManager for its own connections and hands it the server's chain.
 */
@RunWith(RobolectricTestRunner.class)
public class ZTrustManagerTest {

    private final X509Certificate[] chain;

    public ZTrustManagerTest() throws Exception {
        chain = new X509Certificate[]{(X509Certificate) CertificateNameVerifierTest.cert("leaf.pem"),
                (X509Certificate) CertificateNameVerifierTest.cert("ca.pem")};
    }

    @After
    public void clearHashes() {
        PinnedCertStore.getInstance().removePublicKeyHashes();
    }

    @Test
    public void chainOutsideTheConfigurationIsRefused() {
        assertThrows(CertificateException.class, () -> new ZTrustManager().checkServerTrusted(chain, "RSA"));
    }

    @Test
    public void proxyKeyTheEngineWhitelistedIsAccepted() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(chain[0].getPublicKey().getEncoded());
        PinnedCertStore.getInstance().setPublicKeyHashes("*.example.test\n" + Base64.encodeToString(hash, Base64.NO_WRAP));

        ZTrustManager trustManager = new ZTrustManager();
        trustManager.checkServerTrusted(chain, "RSA");
        assertTrue(trustManager.HasWhitelistedCert());
    }
}
