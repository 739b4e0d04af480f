package com.prinevia.zdetection.apisecurity;

import android.util.Base64;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZTrustManager;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Pinned TLS trust. The configuration's certificates (getSupportedCertificates) form the key store
 * the trust managers check chains against, and their public keys are pinned. The engine adds the
 * public-key hashes of whitelisted proxies ("common name\nhash", Base64 of the SHA-256 of the
 * encoded key); while any are set, a chain the trust managers reject may still pass on its pin.
 * getContext() gives a TLS context whose trust manager is ZTrustManager. A change of the
 * configuration's certificates is picked up on the next call.
 */
public class PinnedCertStore {

    private static PinnedCertStore instance;

    private String loadedCertificates;
    private KeyStore keyStore;
    private TrustManager[] trustManagers;
    private SSLContext context;
    private final Set<String> pinnedKeyHashes = new HashSet<>();
    // hash -> common name, as set by the engine
    private final Map<String, String> whitelistedKeyHashes = new LinkedHashMap<>();

    private PinnedCertStore() {
    }

    public static synchronized PinnedCertStore getInstance() {
        if (instance == null) {
            instance = new PinnedCertStore();
        }
        return instance;
    }

    private static void log(String message) {
        ZLog.i("PinnedCertStore: " + message);
    }

    public synchronized SSLContext getContext()
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        load();
        return context;
    }

    public synchronized TrustManager[] getTrustManagers()
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        load();
        return trustManagers;
    }

    /**
     * Adds one entry, the common name and the hash joined by a line break.
     */
    public synchronized void setPublicKeyHashes(String entry) {
        int newline = entry.indexOf('\n');
        String hash = entry.substring(newline + 1).trim();
        if (!hash.isEmpty()) {
            whitelistedKeyHashes.put(hash, newline >= 0 ? entry.substring(0, newline) : "");
        }
    }

    public synchronized void removePublicKeyHashes() {
        whitelistedKeyHashes.clear();
    }

    public synchronized boolean hasWhitelistedCerts() {
        return !whitelistedKeyHashes.isEmpty();
    }

    /**
     * True when the hash is that of a configured certificate's key or one the engine set.
     */
    public synchronized boolean isPublicKeyHashValid(String publicKeyHash)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        load();
        return pinnedKeyHashes.contains(publicKeyHash) || whitelistedKeyHashes.containsKey(publicKeyHash);
    }

    /**
     * True when any certificate of the chain is one of the configured certificates.
     */
    public synchronized boolean isCertValid(X509Certificate[] chain)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        load();
        for (X509Certificate certificate : chain) {
            if (keyStore.getCertificateAlias(certificate) != null) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isCertInProxyWhitelist(String publicKeyHash)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        load();
        return whitelistedKeyHashes.containsKey(publicKeyHash);
    }

    private void load()
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        String certificates = ZDetectionInternal.getConfiguration().getSupportedCertificates();
        if (context != null && String.valueOf(certificates).equals(loadedCertificates)) {
            return;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        Set<String> hashes = new HashSet<>();
        if (certificates != null) {
            int index = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(certificates.getBytes(StandardCharsets.US_ASCII)))) {
                store.setCertificateEntry("pinned" + index++, certificate);
                hashes.add(hashOf(certificate.getPublicKey()));
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new ZTrustManager()}, null);

        loadedCertificates = String.valueOf(certificates);
        keyStore = store;
        pinnedKeyHashes.clear();
        pinnedKeyHashes.addAll(hashes);
        trustManagers = factory.getTrustManagers();
        context = sslContext;
        log("loaded " + store.size() + " pinned certificates");
    }

    private static String hashOf(PublicKey key) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getEncoded());
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
