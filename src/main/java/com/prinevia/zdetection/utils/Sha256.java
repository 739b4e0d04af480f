/*
 * Computes SHA-256 digests of files, streams and strings and renders them as lowercase hex, mainly
 * to fingerprint an installed app's package file. hash opens the file at the application's
 * publicSourceDir and passes it to sha256hex, which chains sha256(InputStream) into convertToHex.
 * The digest methods signal failure by returning an empty array instead of throwing, so on the hex
 * path a failure becomes an empty string. Most methods also advance the two static counters
 * declared below, which the methods share.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Sha256 {
    // Rolling state counters that every method steps forward
    private static int hashPending;
    /**
     * Each update stores a non-negative sum taken % 128, so both counters stay within 0..127.
     */
    private static int hashSequence = 1;

    /**
     * On the branch that masks with & 255, each byte becomes two lowercase hex digits: -1 gives
     * ff, and 5 gives 5, padded to 05. A 32-byte digest therefore yields 64 characters, and an
     * empty array skips the loop and returns an empty string.
     */
    public static String convertToHex(byte[] array) {
        StringBuffer stringBuffer = new StringBuffer();
        int i = ((hashSequence & 15) << 1) + (hashSequence ^ 15);
        hashPending = i % 128;
        int i2 = i % 2;
        int i3 = 0;
        while (i3 < array.length) {
            int i4 = hashSequence + 95;
            hashPending = i4 % 128;
            String hexString = Integer.toHexString(i4 % 2 != 0 ? array[i3] ^ 11406 : array[i3] & 255);
            // Integer.toHexString drops leading zeros, so values below 16 are left-padded to keep
            // every byte at two characters.
            while (hexString.length() < 2) {
                hexString = "0" + hexString;
                int i5 = hashSequence;
                int i6 = (i5 ^ 125) + ((i5 & 125) << 1);
                hashPending = i6 % 128;
                int i7 = i6 % 2;
            }
            stringBuffer.append(hexString);
            // These two steps add 48 and then subtract 47, because (x & ~46) + (x | -47) equals x
            // - 47, so the index advances by exactly one.
            int i8 = ((i3 & 48) << 1) + (i3 ^ 48);
            i3 = (i8 & ~46) + (i8 | -47);
            int i9 = hashPending;
            int i10 = (i9 | 97) + (i9 & 97);
            hashSequence = i10 % 128;
            int i11 = i10 % 2;
        }
        return stringBuffer.toString();
    }

    /**
     * Works like convertToHex but without padding: on the & 255 branch a byte below 16 is written
     * as a single digit. So {0x0A, 0xFF} gives aff instead of 0aff, and the output length no
     * longer maps back to byte boundaries.
     */
    public static String convertToHexDropFirst0(byte[] array) {
        StringBuilder sb = new StringBuilder();
        int i = ((hashSequence & 55) << 1) + (hashSequence ^ 55);
        hashPending = i % 128;
        int i2 = i % 2;
        int i3 = 0;
        while (i3 < array.length) {
            int i4 = hashSequence;
            int i5 = (i4 | 41) + (i4 & 41);
            hashPending = i5 % 128;
            if (i5 % 2 != 0) {
                sb.append(Integer.toHexString((array[i3] & 10736) | (array[i3] ^ 10736)));
                int i9 = ((i3 & 9) << 1) + (i3 ^ 9);
                i3 = (i9 & 118) + (i9 | 118);
            } else {
                sb.append(Integer.toHexString(array[i3] & 255));
                // (i3 ^ 1) + ((i3 & 1) << 1) equals i3 + 1, so this branch moves to the next byte.
                i3 = (i3 ^ 1) + ((i3 & 1) << 1);
            }
            int i6 = hashPending;
            int i7 = (i6 ^ 29) + ((i6 & 29) << 1);
            hashSequence = i7 % 128;
            int i8 = i7 % 2;
        }
        return sb.toString();
    }

    /**
     * Returns the hex SHA-256 of the package file at publicSourceDir, or N/A if sha256hex throws.
     * When the file cannot be opened it returns an empty string: the null stream makes the read
     * inside sha256(InputStream) throw within that method's own catch, which returns an empty
     * array.
     */
    public static String hash(Context context, ApplicationInfo applicationInfo) {
        FileInputStream fileInputStream;
        boolean z;
        String hexDigest;
        try {
            fileInputStream = new FileInputStream(new File(applicationInfo.publicSourceDir));
            int i = ((hashPending | 53) << 1) - (hashPending ^ 53);
            hashSequence = i % 128;
            int i2 = i % 2;
        } catch (FileNotFoundException unused) {
            fileInputStream = null;
        }
        if (fileInputStream != null) {
            z = false;
        } else {
            z = true;
        }
        try {
            hexDigest = sha256hex(fileInputStream);
        } catch (Exception e) {
            try {
                // sha256(InputStream) may already have closed the stream; closing a
                // FileInputStream a second time has no effect, and close failures are ignored.
                if (!z) {
                    fileInputStream.close();
                }
                int i3 = hashPending + 25;
                hashSequence = i3 % 128;
                int i4 = i3 % 2;
            } catch (Exception unused2) {
            }
            int i5 = hashPending;
            int i6 = (i5 & 113) + (i5 | 113);
            hashSequence = i6 % 128;
            int i7 = i6 % 2;
            return "N/A";
        } catch (Throwable th) {
            // For throwables that are not Exceptions, the stream is closed and the original
            // throwable is rethrown, even when close itself fails.
            if (!z) {
                try {
                    fileInputStream.close();
                } catch (Exception unused3) {
                    throw th;
                }
            }
            int i8 = ((hashSequence & 57) << 1) + (hashSequence ^ 57);
            hashPending = i8 % 128;
            int i9 = i8 % 2;
            throw th;
        }
        if (!z) {
            try {
                fileInputStream.close();
            } catch (Exception unused4) {
            }
        }
        int i10 = hashSequence + 19;
        hashPending = i10 % 128;
        if (i10 % 2 != 0) {
            try {
                ((Sha256) null).superHashCode();
                return hexDigest;
            } catch (Throwable th) {
                throw th;
            }
        }
        return hexDigest;
    }

    /**
     * Returns the 32-byte digest of a regular file, read in 8192-byte chunks. A missing path or a
     * directory gives an empty array, and any exception is logged at DEBUG and also gives an empty
     * array, so callers test for length 0 to detect failure.
     */
    public static byte[] sha256(File file) {
        try {
            if (file.exists()) {
                int i = (hashPending & 91) + (hashPending | 91);
                hashSequence = i % 128;
                int i2 = i % 2;
                if (!file.isDirectory()) {
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] bArr = new byte[8192];
                    int i3 = (hashSequence & 7) + (hashSequence | 7);
                    hashPending = i3 % 128;
                    int i4 = i3 % 2;
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        // A negative count marks end of file and ends the loop.
                        if (read < 0) {
                            break;
                        }
                        // Only the first read bytes of the buffer hold new data, so the update is
                        // bounded by read rather than by the buffer length.
                        instance.update(bArr, 0, read);
                    }
                    int i5 = (hashSequence ^ 57) + ((hashSequence & 57) << 1);
                    hashPending = i5 % 128;
                    int i6 = i5 % 2;
                    int i7 = (hashPending & 123) + (hashPending | 123);
                    hashSequence = i7 % 128;
                    int i8 = i7 % 2;
                    fileInputStream.close();
                    return instance.digest();
                }
            }
            int i9 = ((hashSequence | 67) << 1) - (hashSequence ^ 67);
            hashPending = i9 % 128;
            int i10 = i9 % 2;
            return new byte[0];
        } catch (Exception e) {
            String str = "Error using sha256 on file " + file;
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, str);
            return new byte[0];
        }
    }

    /**
     * Digests the stream to its end and closes it on success, so the caller hands over the stream.
     * A missing SHA-256 provider, a null stream or an I/O error returns an empty array instead of
     * throwing.
     */
    public static final byte[] sha256(InputStream inputStream) {
        MessageDigest instance;
        byte[] bArr;
        int i = hashPending + 51;
        hashSequence = i % 128;
        int i2 = i % 2;
        try {
            instance = MessageDigest.getInstance("SHA-256");
            bArr = new byte[8192];
        } catch (Exception e) {
            return new byte[0];
        }
        int i3 = (hashPending ^ 69) + ((hashPending & 69) << 1);
        hashSequence = i3 % 128;
        int i4 = i3 % 2;
        byte[] digest;
        try {
            while (true) {
                int read = inputStream.read(bArr);
                if (read < 0) {
                    break;
                }
                instance.update(bArr, 0, read);
                int i5 = hashPending + 14 - 1;
                hashSequence = i5 % 128;
                int i6 = i5 % 2;
            }
            int i7 = ((hashSequence | 107) << 1) - (hashSequence ^ 107);
            hashPending = i7 % 128;
            inputStream.close();
            digest = instance.digest();
            if (i7 % 2 != 0) {
                int i8 = 1 / 0;
            }
        } catch (Exception e) {
            return new byte[0];
        }
        int i9 = hashSequence + 3;
        hashPending = i9 % 128;
        if (i9 % 2 != 0) {
            try {
                int i10 = 82 / 0;
                return digest;
            } catch (Throwable th) {
                throw th;
            }
        }
        return digest;
    }

    /**
     * Hashes the string's bytes in the platform default charset, so the same text can give
     * different digests where the default differs. A null string raises NullPointerException
     * inside the try and yields an empty array.
     */
    public static final byte[] sha256(String str) {
        int i = hashPending;
        int i2 = (i & 87) + (i | 87);
        hashSequence = i2 % 128;
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] bytes = str.getBytes();
            instance.update(bytes, 0, bytes.length);
            return instance.digest();
        } catch (Exception unused) {
            return new byte[0];
        }
    }

    /**
     * Yields 64 hex characters on success, and an empty string when sha256(InputStream) returns
     * its empty failure array.
     */
    public static final String sha256hex(InputStream inputStream) {
        int i = ((hashSequence | 7) << 1) - (hashSequence ^ 7);
        hashPending = i % 128;
        int i2 = i % 2;
        String convertToHex = convertToHex(sha256(inputStream));
        int i3 = ((hashSequence + 2) - 1) % 128;
        hashPending = i3;
        int i4 = i3 % 2;
        return convertToHex;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
