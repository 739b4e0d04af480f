/*
 * Shares static networking state; sslContext starts as the platform default and stays null if that
 * lookup fails.
 */
package com.prinevia.zdd;

import android.net.Network;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SslContextHolder {

	public static SSLContext sslContext;
	public static Network network;

	static {
		try {
			sslContext = SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
