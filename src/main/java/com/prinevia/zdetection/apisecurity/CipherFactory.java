package com.prinevia.zdetection.apisecurity;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The legacy threat-field format: AES-CBC with an HMAC-SHA256 over iv and cipher text, keys
 * derived from a password and salt with PBKDF2. Text is Base64 "iv:mac:ciphertext".
 */
public class CipherFactory {

    private static final int ITERATIONS = 10000;
    private static final int AES_KEY_BITS = 128;
    private static final int HMAC_KEY_BITS = 256;

    /**
     * The AES key and the integrity key.
     */
    public static class ThreatCipher {
        final SecretKeySpec cipherKey;
        final SecretKeySpec macKey;

        ThreatCipher(SecretKeySpec cipherKey, SecretKeySpec macKey) {
            this.cipherKey = cipherKey;
            this.macKey = macKey;
        }
    }

    /**
     * One enciphered value, parsed from its "iv:mac:ciphertext" text.
     */
    public static class CipherText {
        final byte[] iv;
        final byte[] mac;
        final byte[] cipherText;

        /**
         * @throws IllegalArgumentException when the text is not three Base64 parts
         */
        public CipherText(String text) {
            String[] parts = text.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }
            iv = Base64.decode(parts[0], Base64.NO_WRAP);
            mac = Base64.decode(parts[1], Base64.NO_WRAP);
            cipherText = Base64.decode(parts[2], Base64.NO_WRAP);
        }
    }

    public static ThreatCipher create(String password, String salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8),
                ITERATIONS, AES_KEY_BITS + HMAC_KEY_BITS);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new ThreatCipher(
                new SecretKeySpec(Arrays.copyOfRange(keyBytes, 0, AES_KEY_BITS / 8), "AES"),
                new SecretKeySpec(Arrays.copyOfRange(keyBytes, AES_KEY_BITS / 8, keyBytes.length), "HmacSHA256"));
    }

    /**
     * @throws GeneralSecurityException when the integrity check fails or the text does not decrypt
     */
    public static String decipher(CipherText text, ThreatCipher cipher)
            throws UnsupportedEncodingException, GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(cipher.macKey);
        mac.update(text.iv);
        if (!MessageDigest.isEqual(mac.doFinal(text.cipherText), text.mac)) {
            throw new GeneralSecurityException("Integrity check failed");
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, cipher.cipherKey, new IvParameterSpec(text.iv));
        return new String(aes.doFinal(text.cipherText), "UTF-8");
    }
}
