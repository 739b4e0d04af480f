package com.prinevia.zdd;

import android.util.Base64;

public class XorCipher {

	// CRC-32 lookup table (reflected polynomial 0xEDB88320)
	private static final int[] crcTable = new int[256];

	static {
		final int polynomial = 0xEDB88320;
		for (int i = 0; i < crcTable.length; i++) {
			int crc = i;
			for (int b = 0; b < 8; b++) {
				if ((crc & 1) == 1) {
					crc = (crc >>> 1 | polynomial) & ~(polynomial & crc >>> 1);
				} else {
					crc >>>= 1;
				}
			}
			crcTable[i] = crc;
		}
	}

	public static String encode(String decoded, String key) {
		byte[] decodedBytes = decoded.getBytes();
		xorWithKey(decodedBytes, key);
		return Base64.encodeToString(decodedBytes,Base64.DEFAULT);
	}

	public static String decode(String encoded, String key) {
		byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
		xorWithKey(decodedBytes, key);
		final String decoded = new String(decodedBytes);
		return decoded;
	}

	static void xorWithKey(byte[] bytes, String key) {
		final byte[] keyBytes = key.getBytes();
		for (int index= 0 ;index<bytes.length;index++){
		// the key index wraps at key length minus one, so the last key byte is never used
		bytes[index]=(byte)(bytes[index] ^ keyBytes[index%(keyBytes.length - 1)]);
		}
	}
}
