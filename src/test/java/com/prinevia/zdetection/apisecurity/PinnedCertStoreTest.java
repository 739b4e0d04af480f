package com.prinevia.zdetection.apisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZiapDetectionConfiguration;
import com.prinevia.zdetection.internal.DefaultDetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinnedCertStoreTest {

    private final ZiapDetectionConfiguration appConfiguration = ZDetectionInternal.getConfiguration();

    @After
    public void restoreConfiguration() {
        ZDetection.setConfiguration(appConfiguration);
    }

    /** Serves one TLS connection on loopback with the test leaf (and its CA) and returns the byte the client sent. */
    private static int connectWithPinnedContext() throws Exception {
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = PinnedCertStoreTest.class.getResourceAsStream("/certs/leaf.p12")) {
            serverKeys.load(in, "test".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, "test".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Integer> received = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    return socket.getInputStream().read();
                } catch (Exception e) {
                    return -1;
                }
            });
            try (SSLSocket client = (SSLSocket) PinnedCertStore.getInstance().getContext().getSocketFactory()
                    .createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                client.getOutputStream().write(42);
                client.getOutputStream().flush();
            }
            return received.get();
        }
    }

    @Test
    public void contextConnectsOnlyToServersChainedToConfiguredCertificates() throws Exception {
        assertThrows(SSLHandshakeException.class, PinnedCertStoreTest::connectWithPinnedContext);

        String caPem;
        try (InputStream in = PinnedCertStoreTest.class.getResourceAsStream("/certs/ca.pem")) {
            caPem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        ZDetection.setConfiguration(new DefaultDetectionConfiguration() {
            @Override
            public String getSupportedCertificates() {
                return caPem;
            }
        });
        assertEquals(42, connectWithPinnedContext());
    }
}
