package com.prinevia.zdetection.apisecurity;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the messages the app's two profiles exchange: AES-CBC with an HMAC-SHA256 over
 * the IV and cipher text, both keys derived from a shared password and salt.
 */
public class ApiCrypto {
    private static final int ITERATIONS = 10000;

    /** The cipher key and the integrity key. */
    public static class SocketKeys {
        final SecretKeySpec confidentialityKey;
        final SecretKeySpec integrityKey;

        SocketKeys(SecretKeySpec confidentialityKey, SecretKeySpec integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }
    }

    /** IV, MAC and cipher text; as text "iv:mac:cipherText", each in Base64. */
    public static class CryptoMessage {
        final byte[] iv;
        final byte[] mac;
        final byte[] cipherText;

        CryptoMessage(byte[] iv, byte[] mac, byte[] cipherText) {
            this.iv = iv;
            this.mac = mac;
            this.cipherText = cipherText;
        }

        public CryptoMessage(String text) throws GeneralSecurityException {
            String[] parts = text.split(":");
            if (parts.length != 3) {
                throw new GeneralSecurityException("Not a crypto message");
            }
            try {
                iv = Base64.decode(parts[0], Base64.NO_WRAP);
                mac = Base64.decode(parts[1], Base64.NO_WRAP);
                cipherText = Base64.decode(parts[2], Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new GeneralSecurityException("Not a crypto message", e);
            }
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mac, Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        }
    }

    public static SocketKeys generateKeys(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 512);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SocketKeys(new SecretKeySpec(Arrays.copyOfRange(keyBytes, 0, 32), "AES"),
                new SecretKeySpec(Arrays.copyOfRange(keyBytes, 32, 64), "HmacSHA256"));
    }

    public static CryptoMessage encrypt(String plainText, SocketKeys keys) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
        return new CryptoMessage(iv, mac(iv, cipherText, keys), cipherText);
    }

    public static String decrypt(CryptoMessage message, SocketKeys keys) throws UnsupportedEncodingException, GeneralSecurityException {
        if (!MessageDigest.isEqual(message.mac, mac(message.iv, message.cipherText, keys))) {
            throw new GeneralSecurityException("MAC mismatch");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(message.iv));
        return new String(cipher.doFinal(message.cipherText), "UTF-8");
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SocketKeys keys) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keys.integrityKey);
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
