package com.prinevia.zdd;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of downloaded files (FileDecryptor specs "1:" and "2:"). A file is a 16-byte IV
 * followed by AES/CBC/PKCS5Padding data; the key in the spec is Base64 (16, 24 or 32 bytes).
 */
public class AesCipher {

	private static final int IV_LENGTH = 16;

	/** An encrypted file read into its IV and its data. */
	public static class EncryptedInput {
		private final byte[] iv;
		private final byte[] data;

		public EncryptedInput(InputStream in) throws IOException {
			byte[] buf = new byte[4096];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int read;
			while ((read = in.read(buf)) > 0) {
				bout.write(buf, 0, read);
			}
			byte[] all = bout.toByteArray();
			if (all.length < IV_LENGTH) {
				throw new IOException("Encrypted input shorter than its IV: " + all.length + "b");
			}
			iv = new byte[IV_LENGTH];
			System.arraycopy(all, 0, iv, 0, IV_LENGTH);
			data = new byte[all.length - IV_LENGTH];
			System.arraycopy(all, IV_LENGTH, data, 0, data.length);
		}

		public byte[] getData() {
			return data;
		}
	}

	public static SecretKeySpec parseKey(String key) {
		return new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
	}

	public static byte[] decrypt(EncryptedInput in, SecretKeySpec key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in.iv));
		return cipher.doFinal(in.data);
	}
}
