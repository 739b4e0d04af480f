package com.prinevia.zdetection.apisecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with DES under a key kept in SharedPreferences, returning text
 * that is the marker "v2m" followed by Base64. A caller first obtains a key from getOrCreateKey,
 * which loads the stored key or generates and saves a new one, and then passes it to encrypt or
 * decrypt. encrypt puts eight random IV bytes in front of the token before encrypting, and decrypt
 * takes the leading ciphertext bytes as the IV for the rest. Two static counters are shared by all
 * the methods and rewritten modulo 128 as they run; in some methods their parity selects a branch.
 * Failures are logged through ZLog, then rethrown or turned into a null key.
 */
public class DesStringEncryptor {
    /**
     * Shared step counter, read and written together with stateCounter; it stays in 0..127 because
     * each assignment takes a value modulo 128.
     */
    private static int stateIndex = 0;
    private static int stateCounter = 1;
    /**
     * Cipher transformation string decoded once during class initialisation; encrypt and decrypt
     * both build their Cipher from it.
     */
    private static final String cipherTransform = xorDecode("EhY0QQwXEh4dHRA0Wx80NVUkODQ=", "VSgnOUQ1MS");

    static {
        int step = stateIndex + 74 - 1;
        stateCounter = step % 128;
        if (step % 2 == 0) {
            try {
                int fault = 68 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Base64-decodes the data and XORs it with the bytes of the key.
    private static String xorDecode(String str, String key) {
        // The parity of the mixed counter value picks which Base64 decode flag is used.
        int current = stateCounter;
        int mixed = ((current | 0x5F) << 1) - (current ^ 0x5F);
        stateIndex = mixed % 128;
        int parity = mixed % 2;
        int x = 0;
        byte[] dataSource;
        if (parity == 0) {
            dataSource = Base64.decode(str, Base64.DEFAULT);
        } else {
            dataSource = Base64.decode(str, Base64.NO_PADDING);
        }

        byte[] keySource = key.getBytes();

        while (x < dataSource.length) {
            int loopStep = stateIndex + 47;
            stateCounter = loopStep % 128;
            int loopParity = loopStep % 2;

            byte temp = dataSource[x];
            int keyLength = keySource.length;
            // The divisor works out to keyLength - 1, so only the first keyLength - 1 key bytes
            // are cycled. For a 10-byte key the divisor is 9, and data byte 9 reuses key byte 0.
            byte keyByte = keySource[x % (~keyLength + ((keyLength & ~0) << 1))];
            // This expression equals temp XOR keyByte.
            dataSource[x] = (byte) ((temp | keyByte) & ~(temp & keyByte));
            ++x;
            int nextStep = stateIndex + 19;
            stateCounter = nextStep % 128;
            int nextParity = nextStep % 2;
        }
        String string = new String(dataSource);
        int last = stateCounter;
        int lastStep = ((last | 0x47) << 1) - (last ^ 0x47);
        stateIndex = lastStep % 128;
        int lastParity = lastStep % 2;
        return string;
    }

    /**
     * Returns the DES key stored under keyName, or creates and stores one if none is stored yet.
     * Returns null after logging if reading, decoding or generating the key throws.
     */
    public static SecretKey getOrCreateKey(Context context, String keyName) {
        int current = stateIndex;
        int mixed = (current & 0x5F) + (current | 0x5F);
        stateCounter = mixed % 128;
        int parity = mixed % 2;
        Exception failure;
        failed: {
            SharedPreferences sharedPreferences;
            generate: {
                SecretKeySpec storedKey;
                try {
                    // Keys are kept in the private preferences file "trm", one entry per keyName.
                    sharedPreferences = context.getSharedPreferences("trm", Context.MODE_PRIVATE);
                    String keyString = sharedPreferences.getString(keyName, "");
                    // A missing or empty entry jumps straight to key generation.
                    if (TextUtils.isEmpty(keyString)) {
                        break generate;
                    }
                    // The stored value is Base64 text written by the generation path below,
                    // decoded with the default flags.
                    byte[] decodedString = Base64.decode(keyString, 0);
                    storedKey = new SecretKeySpec(decodedString, "DES");
                } catch (Exception ex) {
                    failure = ex;
                    // Leaving the outer block takes the logging path that ends in a null return.
                    break failed;
                }
                int loadCurrent = stateIndex;
                int loadStep = ((loadCurrent | 0x3B) << 1) - (loadCurrent ^ 0x3B);
                stateCounter = loadStep % 128;
                if (loadStep % 2 != 0) {
                    return storedKey;
                }
                try {
                    int length = ((Object[]) null).length;
                    return storedKey;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int generateCurrent = stateCounter;
            int generateStep = (generateCurrent & 0x2F) + (generateCurrent | 0x2F);
            stateIndex = generateStep % 128;
            int generateParity = generateStep % 2;
            SecretKey newKey;
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("DES");
                newKey = keyGenerator.generateKey();
                // Base64 with flag 0 (DEFAULT) may add line breaks, and the matching decode above
                // accepts them.
                String keyString = Base64.encodeToString(newKey.getEncoded(), 0);

                // apply() writes in the background, so the key is returned before the preference
                // may be on disk.
                sharedPreferences.edit().putString(keyName, keyString).apply();
                logMessage("\tSaved key new key.");
            } catch (Exception ex) {
                failure = ex;
                break failed;
            }
            int savedStep = stateIndex + 18 - 1;
            stateCounter = savedStep % 128;
            int savedParity = savedStep % 2;
            return newKey;
        }
        logMessage("Exception: " + failure);
        logMessage("getSecretKey: returning null for value " + keyName);
        return null;
    }

    /**
     * Produces "v2m" plus the Base64 ciphertext of eight IV bytes followed by the token bytes. Any
     * exception is logged and rethrown.
     */
    public static String encrypt(SecretKey key, String token) throws Exception {
        try {
            Cipher c = Cipher.getInstance(cipherTransform);
            int keySize = c.getBlockSize();
            // The IV is as long as the cipher's block size, and a new random one is made on each
            // call.
            IvParameterSpec ivSpec = newRandomIv(keySize);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // Exactly eight IV bytes are written in front of the plaintext. decrypt depends on
            // this: it drops the first eight decoded bytes and uses them as the IV.
            byteOutputStream.write(ivSpec.getIV(), 0, 8);
            // The platform default charset is used here and in decrypt, so both ends must run with
            // the same default.
            byteOutputStream.write(token.getBytes(), 0, token.getBytes().length);

            c.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            byte[] encryptionBytes = c.doFinal(byteOutputStream.toByteArray());
            String encryptedString = "v2m" + Base64.encodeToString(encryptionBytes, 0);
            int n2 = stateIndex + 57;
            stateCounter = n2 % 128;
            int n4 = n2 % 2;
            return encryptedString;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("encrypt: ");
            sb.append(e);

            String str = sb.toString();
            logMessage(str);
            throw e;
        }
    }


    /**
     * Reverses encrypt. Input with the "v2m" marker gets a leading-bytes IV; input without it is
     * decrypted whole with a zero IV. Exceptions are logged and rethrown.
     */
    public static String decrypt(SecretKey key, String encrypted)
            throws Exception {
        int current = stateIndex;
        int mixed = (current & 0x69) + (current | 0x69);
        stateCounter = mixed % 128;
        int parity = mixed % 2;

        try {
            Cipher c = Cipher.getInstance(cipherTransform);
            String headerPrefix = "v2m";
            int readOffset;

            if (encrypted.startsWith(headerPrefix)) {
                int prefixCurrent = stateCounter;
                int prefixStep = (prefixCurrent & 0x55) + (prefixCurrent | 0x55);
                stateIndex = prefixStep % 128;
                // Odd parity removes five characters and reads a 6-byte IV. Even parity removes
                // exactly the three-character marker and reads the 8 bytes written by encrypt.
                if (prefixStep % 2 != 0) {
                    encrypted = encrypted.substring(5);
                    readOffset = 6;
                } else {
                    encrypted = encrypted.substring(3);
                    readOffset = 8;
                }
                int strippedCurrent = stateCounter;
                int strippedStep = (strippedCurrent & 0x43) + (strippedCurrent | 0x43);
                stateIndex = strippedStep % 128;
                int strippedParity = strippedStep % 2;
            } else {
                // Unmarked input has no IV bytes in front, so decryption starts at byte 0 and
                // buildIv returns a zero IV.
                readOffset = 0;
            }
            byte[] encryptedDecoded = Base64.decode(encrypted.getBytes(), 0);
            IvParameterSpec ivSpec = buildIv(encryptedDecoded, readOffset, c.getBlockSize());
            c.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // Only the bytes after the IV are decrypted. With offset 8 and 24 decoded bytes, bytes
            // 8 to 23 are passed to doFinal.
            byte[] cipherText = Arrays.copyOfRange(encryptedDecoded, readOffset, encryptedDecoded.length);
            String decrypted = new String(c.doFinal(cipherText));
            int doneCurrent = stateIndex;
            int doneStep = (doneCurrent & 0x2D) + (doneCurrent | 0x2D);
            stateCounter = doneStep % 128;
            int doneParity = doneStep % 2;
            return decrypted;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("decrypt exception: ");
            sb.append(e);

            String s = sb.toString();
            logMessage(s);
            throw e;
        }
    }

    /**
     * Fills ivSize bytes from a fresh SecureRandom.
     */
    private static IvParameterSpec newRandomIv(int ivSize) {
        byte[] newIv = new byte[ivSize];
        SecureRandom random = new SecureRandom();
        random.nextBytes(newIv);
        IvParameterSpec ivSpec = new IvParameterSpec(newIv);
        int current = stateCounter;
        int mixed = (current ^ 0x35) + ((current & 0x35) << 1);
        stateIndex = mixed % 128;
        int parity = mixed % 2;
        return ivSpec;
    }

    // With a prefix, the leading ciphertext bytes serve as the IV for the rest;
    // without one, an all-zero IV is used.
    private static IvParameterSpec buildIv(byte[] encryptedBytes, int offset, int iviSize) {
        int step = stateIndex + 105;
        stateCounter = step % 128;
        prefixed: {
            if (step % 2 != 0) {
                if (offset > 0) {
                    break prefixed;
                }
            } else {
                try {
                    int fault = 39 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (offset > 0) {
                    break prefixed;
                }
            }
            // An offset of zero gives an IV of iviSize zero bytes.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[iviSize]);
            int current = stateCounter;
            int mixed = ((current | 0x6B) << 1) - (current ^ 0x6B);
            stateIndex = mixed % 128;
            int parity = mixed % 2;
            return ivSpec;
        }
        // Takes the first offset bytes as the IV. For example, offset 8 uses bytes 0 to 7 of the
        // decoded input.
        IvParameterSpec ivSpec = new IvParameterSpec(encryptedBytes, 0, offset);
        int exitStep = stateCounter + 33;
        stateIndex = exitStep % 128;
        int exitParity = exitStep % 2;
        return ivSpec;
    }

    private static void logMessage(String message) {
        // Every message gets the same tag prefix and is logged at info level.
        ZLog.i("EncryptDecryptStringWithDES: " + message);
        int step = stateCounter + 58 - 1;
        stateIndex = step % 128;
        if (step % 2 == 0) {
            return;
        }
        try {
            ((DesStringEncryptor) null).superHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
