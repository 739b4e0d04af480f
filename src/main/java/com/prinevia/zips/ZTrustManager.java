/*
 * Validates a TLS server chain in two stages: the trust managers supplied by PinnedCertStore must
 * accept it, and then some certificate's SHA-256 public-key hash, or the chain as a whole, must be
 * pinned in that store. If those trust managers reject the chain while whitelisted certificates
 * are installed, the rejection is tolerated only when signatures from the leaf up to the pinned
 * certificate verify. Each checkServerTrusted call records the chain and a whitelist flag.
 * getAcceptedIssuers, getCertAccepted and HasWhitelistedCert read these back, so they reflect only
 * the most recent check.
 */
package com.prinevia.zips;

import android.util.Base64;

import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zlog.ZLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks server certificates against the pinned certificate store.
 */
public class ZTrustManager implements X509TrustManager {

    /**
     * Null until the first checkServerTrusted call; afterwards it holds the chain from the latest
     * call, even if that chain was rejected.
     */
    private X509Certificate[] certAccepted;
    /**
     * Overwritten for each certificate the pin loop hashes, so it reflects the last certificate
     * examined before the loop breaks or ends.
     */
    private boolean isWhitelistCertFound = false;
    private boolean isServerCertValid = false;

    /**
     * Meaningful only after checkServerTrusted has run; until then it returns false.
     */
    public boolean HasWhitelistedCert() {
        return isWhitelistCertFound;
    }

    @Override
    public void checkClientTrusted(
            java.security.cert.X509Certificate[] certificates,
            String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(
            java.security.cert.X509Certificate[] certificates,
            String authType) throws CertificateException {

        // Stored before any check, so getCertAccepted also exposes chains that end up rejected.
        this.certAccepted = certificates;

        // Index 0 is the leaf, so an empty array fails here before any trust check.
        X509Certificate chain = certificates[0];
        ZLog.i("checkServerTrusted: DN=" + chain.getIssuerDN());

        TrustManager trustFactory[] = new TrustManager[0];

        try {
            trustFactory = PinnedCertStore.getInstance().getTrustManagers();
        } catch (Exception e) {
            ZLog.e("checkServerTrusted: " + e.getMessage());
            // Failing to load the trust managers fails the handshake instead of letting the pin
            // check run alone.
            throw new CertificateException("Cannot load trust managers.", e);
        }

        boolean hasWhitelistedCerts;

        try {
            // flag to identify that there are any whitelisted certificate installed
            hasWhitelistedCerts = PinnedCertStore.getInstance().hasWhitelistedCerts();

        } catch (Exception e) {
            ZLog.e("checkServerTrusted: exception=" + e);
            // Treating a lookup failure as no whitelist makes any platform rejection below fatal.
            hasWhitelistedCerts = false;
        }

        this.isServerCertValid = false;
        boolean platformRejected = false;
        try {
            // Every trust manager must accept the chain. With whitelisted certs installed, a
            // rejection is logged and the pin check below, with a chain signature check, decides.
            for (TrustManager trustManager : trustFactory) {
                ((X509TrustManager) trustManager).checkServerTrusted(certificates, authType);
            }
        } catch (CertificateException e) {
            if (!hasWhitelistedCerts) {
                throw e;
            }
            ZLog.e("checkServerTrusted: has whitelisted cert.");
            platformRejected = true;
        }

        try {
            this.isServerCertValid = true;

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            boolean isKeyPinned = false;
            boolean isCertPinned = false;
            // Stays at the last index when only the whole-chain match succeeds, so a later chain
            // check covers every link; for a length-3 chain, 0 is verified against 1 and 1 against
            // 2.
            int pinnedIndex = this.certAccepted.length - 1;

            for (int i = 0; i < this.certAccepted.length; i++) {

                byte[] publickey = this.certAccepted[i].getPublicKey().getEncoded();

                messageDigest.update(publickey, 0, publickey.length);

                // digest() resets the MessageDigest, so each iteration hashes only its own key;
                // NO_WRAP keeps the pin on one line for the store lookup.
                String pin = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);

                isKeyPinned = PinnedCertStore.getInstance().isPublicKeyHashValid(pin);
                // Receives the whole chain, so its result is the same on every iteration.
                isCertPinned = PinnedCertStore.getInstance().isCertValid(certificates);

                isWhitelistCertFound = PinnedCertStore.getInstance().isCertInProxyWhitelist(pin);

                ZLog.i("checkServerTrusted"
                        + ", pinned in public key=" + isKeyPinned
                        + ", pinned in cert=" + isCertPinned
                        + ", whitelist=" + isWhitelistCertFound);

                if (isKeyPinned || isCertPinned) {
                    ZLog.i("checkServerTrusted: cert is pinned.");
                    if (isKeyPinned) {
                        // A key pinned at index 1 limits the chain check to verifying certificate
                        // 0 against certificate 1.
                        pinnedIndex = i;
                    }
                    // Scanning runs from leaf toward root and stops at the first match.
                    break;
                }
            }

            if (!isKeyPinned && !isCertPinned) {
                ZLog.e("This is not one of pinned cert.");
                throw new CertificateException("No pinned cert found: invalid certificate exception.");
            }

            // Without a platform rejection the trust managers above have already validated the
            // chain.
            if (platformRejected) {
                verifyChainUpTo(this.certAccepted, pinnedIndex);
            }

        } catch (NoSuchAlgorithmException e) {
            ZLog.e("Cannot generate hash. ");
            this.isServerCertValid = false;
            throw new CertificateException("Cannot generate hash.", e);
        } catch (KeyStoreException | KeyManagementException | IOException e) {
            ZLog.e("Cannot generate key store. ");
            this.isServerCertValid = false;
            throw new CertificateException("Cannot generate key store.", e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.certAccepted;
    }

    public X509Certificate[] getCertAccepted() {
        return this.certAccepted;
    }

    /**
     * Requires every certificate at j below last to be signed by the key at j+1; a last of 0
     * checks nothing, and last must be less than the chain length.
     */
    private static void verifyChainUpTo(X509Certificate[] chain, int last)
            throws CertificateException {
        for (int j = 0; j < last; j++) {
            try {
                chain[j].verify(chain[j + 1].getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new CertificateException("Chain signature check failed.", e);
            }
        }
    }

}
