/*
 * Turns a downloaded stream into plain bytes, choosing the handling from the spec's two-character
 * prefix. No prefix, "null" or "0:" returns the stream as read. "1:"/"2:" AES-decrypt with the key
 * text after the prefix, and "3:"/"4:" XOR the whole buffer in place with that text. "2:" and "4:"
 * then bzip2-decompress the result, each path logs elapsed time, and any other spec throws.
 */
package com.prinevia.zdd;

import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Decrypts (and optionally decompresses) downloaded file data according to an encryption spec.
// Spec prefixes: "0:" plain, "1:" AES, "2:" AES + bzip2, "3:" XOR, "4:" XOR + bzip2.
public class FileDecryptor {

	public static byte[] decrypt(InputStream in, String encryption) throws Exception {
		// A null, empty or literal "null" spec, in any letter case, is treated as unencrypted.
		if (encryption == null || encryption.isEmpty() || encryption.equalsIgnoreCase("null")) {
			return readAll(in);
        } else if (encryption.startsWith("0:")) {
			return readAll(in);
        } else if (encryption.startsWith("1:") || encryption.startsWith("2:")) {
			AesCipher.EncryptedInput ain = new AesCipher.EncryptedInput(in);
			long t = System.currentTimeMillis();
			// substring(2) drops the prefix, so a spec of "1:abc" gives the key text "abc" to
			// parseKey.
			byte[] decrypted = AesCipher.decrypt(ain, AesCipher.parseKey(encryption.substring(2)));
			ZLog.i("FileDownloads", "AES Decrypt of " + ain.getData().length + "b took " + (System.currentTimeMillis() - t) + "ms");
			if (encryption.startsWith("2:")) {
				decrypted = ZDD.bzip2Decompress(decrypted);
				ZLog.i("FileDownloads", "AES Decrypt and decompress of " + ain.getData().length + "b took " + (System.currentTimeMillis() - t) + "ms");
			}
			return decrypted;
        } else if (encryption.startsWith("3:") || encryption.startsWith("4:")) {
			// XOR works on the whole buffer at once, so the full stream is read into memory first.
			byte[] encrypted = readAll(in);
			long t = System.currentTimeMillis();
			XorCipher.xorWithKey(encrypted, encryption.substring(2));
			ZLog.i("FileDownloads", "XOR Decrypt of " + encrypted.length + "b took " + (System.currentTimeMillis() - t) + "ms");
			if (encryption.startsWith("4:")) {
				encrypted = ZDD.bzip2Decompress(encrypted);
			}
			ZLog.i("FileDownloads", "XOR Decrypt and decompress of " + encrypted.length + "b took " + (System.currentTimeMillis() - t) + "ms");
			return encrypted;
        } else {
			throw new Exception("Cannot handle decrypting encryption: " + encryption);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] buf = new byte[4096];
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int read;
		// Stops as soon as read returns 0 or -1, copying only the bytes read on each pass.
		while ((read = in.read(buf)) > 0) {
			bout.write(buf, 0, read);
		}
		return bout.toByteArray();
	}
}
