/*
 * Parses an encoded X.509 certificate and extracts the raw public key value along with the
 * certificate's subject name. getPublicKey first builds the certificate, trying the default X.509
 * certificate factory and then the BC provider. It then re-decodes the key through a KeyFactory to
 * read the RSA modulus or DSA Y value as a big-endian byte array. removeZeros strips that array of
 * leading zero bytes before it is stored in a ZIAPSignature.
 */
package com.prinevia.zips;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public class ZIAPSignatureParser {

    private static String LOG_TAG = ZIAPSignatureParser.class.getSimpleName();

    public static ZIAPSignature getPublicKey(byte[] certInBinaryFormat) {
        ZLog.d(LOG_TAG, "getPublicKey=" + certInBinaryFormat.length);
        ZIAPSignature signature = null;

        CertificateFactory certificateFactory = null;
        X509Certificate x509Cert = null;

        // first try the default provider, then retry once with the BC provider
        for (int i = 0; i < 2; i++) {
            try {
                if (i > 0) {
                    ZLog.d(LOG_TAG, "getPublicKey: using BC instance.");
                    certificateFactory = CertificateFactory.getInstance("X.509", "BC");
                } else {
                    certificateFactory = CertificateFactory.getInstance("X.509");
                }

                x509Cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certInBinaryFormat));

            } catch (Exception e) {
                ZLog.e(LOG_TAG, "getPublicKey: generating cert failed: " + e);

            }

            // Only the first pass can retry: if parsing failed and the default factory is not
            // already BC, the loop goes round once more with BC. Every other case, including a
            // failure on the second pass, leaves the loop.
            if (i < 1 && x509Cert == null) {
                if (!certificateFactory.getProvider().getName().equals("BC")) {
                    continue;
                }
            }

            break;
        }

        // Any exception in this block, including the one raised when neither pass produced a
        // certificate, is logged and returns the still-null signature.
        try {
            // Get the public key
            PublicKey publicKey = x509Cert.getPublicKey();

            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
            // The key is re-decoded by a KeyFactory for its own algorithm so it can be cast to the
            // RSA or DSA interface. For any other algorithm the byte array stays null, so the
            // stored public key is null as well.
            KeyFactory keyFactory = KeyFactory.getInstance(publicKey.getAlgorithm());

            byte[] publicKeyValueByteArray = null;

            if (publicKey.getAlgorithm().compareTo("RSA") == 0) {
                RSAPublicKey rsaPublicKey
                        = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);
                BigInteger b = rsaPublicKey.getModulus();
                // toByteArray is two's-complement, so a modulus whose top bit is set gains a
                // leading 0x00 sign byte. For example, a 2048-bit modulus yields 257 bytes, which
                // removeZeros cuts back to 256.
                publicKeyValueByteArray = b.toByteArray();
            } else if (publicKey.getAlgorithm().compareTo("DSA") == 0) {
                DSAPublicKey dsaPublicKey
                        = (DSAPublicKey) keyFactory.generatePublic(pubKeySpec);
                BigInteger b = dsaPublicKey.getY();
                publicKeyValueByteArray = b.toByteArray();
            }

            byte[] signatureResult = removeZeros(publicKeyValueByteArray);

            signature = new ZIAPSignature();
            signature.publicKey = signatureResult;
            signature.subjectName = x509Cert.getSubjectDN().toString();

            return signature;

        } catch (Exception ex) {
            //print to log file
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "getPublicKey: exception occurred");
            return signature;
        }


    }

    // strips the leading zero bytes
    public static byte[] removeZeros(byte[] rsaExponent) {
        // Returns the same array when it is null or has nothing to strip; otherwise it returns a
        // copy starting at the first non-zero byte. So {0, 0, 5} gives {5}, and an all-zero array
        // gives an empty one.
        int removePosition = 0;

        if (rsaExponent != null) {
            while (removePosition < rsaExponent.length && rsaExponent[removePosition] == 0) {
                removePosition++;
            }

            if (removePosition > 0) {
                byte[] newRsaExponent = Arrays.copyOfRange(rsaExponent, removePosition, rsaExponent.length);

                return newRsaExponent;
            }

        }
        return rsaExponent;
    }

}
