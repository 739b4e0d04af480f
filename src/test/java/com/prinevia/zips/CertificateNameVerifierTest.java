package com.prinevia.zips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateNameVerifierTest {

    static Certificate cert(String name) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(
                CertificateNameVerifierTest.class.getResourceAsStream("/certs/" + name));
    }

    private static SSLSession sessionWith(Certificate... peer) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? peer : null);
    }

    @Test
    public void matchesWildcardCommonNameAndDnsNames() throws Exception {
        // leaf: CN=*.example.test, DNS names *.example.test, example.test, api.other.test
        SSLSession session = sessionWith(cert("leaf.pem"), cert("ca.pem"));
        CertificateNameVerifier verifier = new CertificateNameVerifier();

        assertTrue(verifier.verify("www.Example.test", session));
        assertTrue(verifier.verify("example.test", session));
        assertTrue(verifier.verify("api.other.test", session));
        assertFalse(verifier.verify("a.b.example.test", session));
        assertFalse(verifier.verify("other.test", session));
        assertFalse(verifier.verify("evilexample.test", session));
    }
}
