package com.prinevia.zips;

import android.util.Base64;

import com.prinevia.zlog.ZLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and cipher helpers the engine and the stored records share. Keys come from a pass phrase
 * and a salt the way OpenSSL's EVP_BytesToKey makes them, with the digest a DigestType names; the
 * cipher is AES-256-CBC with PKCS#5 padding. Failures are logged and give null.
 */
public class ZIAPAndroidInterface {

    public enum DigestType {
        EVP_MD5,
        EVP_SHA
    }

    private static final String TAG = "ZIAPAndroidInterface";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;
    private static final int SALT_LENGTH = 8;
    private static final byte[] SALTED_MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);

    private static final SecureRandom random = new SecureRandom();

    /**
     * Encrypts the first len bytes of data. Key and IV come from key and salt with SHA, rounds
     * passes each, so the same arguments always give the same bytes.
     */
    public static byte[] aes_encrypt(byte[] key, int rounds, byte[] salt, byte[] data, int len) {
        return aes(Cipher.ENCRYPT_MODE, key, rounds, salt, data, len);
    }

    /**
     * Reverses aes_encrypt given the same key, rounds and salt.
     */
    public static byte[] aes_decrypt(byte[] key, int rounds, byte[] salt, byte[] data, int len) {
        return aes(Cipher.DECRYPT_MODE, key, rounds, salt, data, len);
    }

    /**
     * Encrypts data with the pass phrase under a fresh random salt and returns Base64 text of
     * "Salted__", the salt and the cipher text, as `openssl enc -md md5` writes it.
     */
    public static String encrypt(byte[] data, String pass) {
        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);
        try {
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, DigestType.EVP_MD5, pass.getBytes(), salt, 1, data, data.length);
            byte[] out = new byte[SALTED_MAGIC.length + SALT_LENGTH + cipherText.length];
            System.arraycopy(SALTED_MAGIC, 0, out, 0, SALTED_MAGIC.length);
            System.arraycopy(salt, 0, out, SALTED_MAGIC.length, SALT_LENGTH);
            System.arraycopy(cipherText, 0, out, SALTED_MAGIC.length + SALT_LENGTH, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            ZLog.e(TAG, "encrypt: " + e);
            return null;
        }
    }

    /**
     * Takes the bytes of the text encrypt gave and returns the plain bytes.
     */
    public static byte[] decrypt(byte[] data, String pass) {
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            int header = SALTED_MAGIC.length + SALT_LENGTH;
            if (in.length < header || !Arrays.equals(Arrays.copyOf(in, SALTED_MAGIC.length), SALTED_MAGIC)) {
                ZLog.e(TAG, "decrypt: no salt header");
                return null;
            }
            byte[] salt = Arrays.copyOfRange(in, SALTED_MAGIC.length, header);
            return cipher(Cipher.DECRYPT_MODE, DigestType.EVP_MD5, pass.getBytes(), salt, 1,
                    Arrays.copyOfRange(in, header, in.length), in.length - header);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            ZLog.e(TAG, "decrypt: " + e);
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] key, int rounds, byte[] salt, byte[] data, int len) {
        try {
            return cipher(mode, DigestType.EVP_SHA, key, salt, rounds, data, len);
        } catch (GeneralSecurityException e) {
            ZLog.e(TAG, "aes: " + e);
            return null;
        }
    }

    private static byte[] cipher(int mode, DigestType digestType, byte[] pass, byte[] salt, int rounds, byte[] data, int len)
            throws GeneralSecurityException {
        byte[] keyAndIv = bytesToKey(digestType, pass, salt, rounds);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyAndIv, 0, KEY_LENGTH, "AES"),
                new IvParameterSpec(keyAndIv, KEY_LENGTH, IV_LENGTH));
        return cipher.doFinal(data, 0, len);
    }

    /**
     * EVP_BytesToKey: D_i = H^rounds(D_(i-1) || pass || salt), concatenated until key and IV are
     * filled.
     */
    private static byte[] bytesToKey(DigestType digestType, byte[] pass, byte[] salt, int rounds)
            throws GeneralSecurityException {
        String algorithm;
        switch (DigestTypeSwitchMap.DIGEST_TYPE_MAP[digestType.ordinal()]) {
            case 1:
                algorithm = "MD5";
                break;
            case 2:
                algorithm = "SHA-1";
                break;
            default:
                throw new GeneralSecurityException("Unsupported digest " + digestType);
        }
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] out = new byte[KEY_LENGTH + IV_LENGTH];
        byte[] block = new byte[0];
        int filled = 0;
        while (filled < out.length) {
            md.update(block);
            md.update(pass);
            md.update(salt);
            block = md.digest();
            for (int i = 1; i < rounds; i++) {
                block = md.digest(block);
            }
            int n = Math.min(block.length, out.length - filled);
            System.arraycopy(block, 0, out, filled, n);
            filled += n;
        }
        return out;
    }
}
