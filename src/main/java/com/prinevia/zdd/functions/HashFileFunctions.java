/*
 * Exposes hashing, certificate public-key extraction and decrypting file copies as functions that
 * take JSON arguments. registerFunctions gives this instance to four runner objects under fixed
 * numeric ids. Each request method reads positional values from the JSONArray, calls a public
 * worker method and returns its String or Boolean result. The static call* helpers and
 * PublicKeyRunner rethrow failures unchecked, so checked exceptions from digests, certificate
 * parsing or file I/O pass through without being wrapped. Hashes come back as unwrapped Base64,
 * and key material as Base64 with line breaks.
 */
package com.prinevia.zdd.functions;

import android.content.Context;
import android.util.Base64;

import com.prinevia.zdd.FileDecryptor;
import com.prinevia.zdd.ZDD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class allows the following functions
 *<ul>
 *   <li>MD5 Hash
 *   <li>SHA256 Hash
 *   <li>publicKey
 *   <li>Copy file
 *</ul>
 */
public class HashFileFunctions extends JsonArgReader {

	public HashFileFunctions (Context context)
	{
		super(context);
	}

	/**
	 * Static entry point for a runner: it runs sha256Request on the given instance and rethrows
	 * whatever that throws, without wrapping it.
	 */
	static Object callSha256(final HashFileFunctions target, final JSONArray args) {
		try {
			return target.sha256Request(args);
		} catch (Throwable thrown) {
			// sneakyThrow never returns, so the leading throw only satisfies the compiler's need
			// for a return or a throw here.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Follows the same pattern as callSha256, but for copyFileRequest.
	 */
	static Object callCopyFile(final HashFileFunctions target, final JSONArray args) {
		try {
			return target.copyFileRequest(args);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private Object sha256Request(final JSONArray args) throws Exception {

		// Argument 0 is the text to hash. Argument 1 is false when absent and, if true, marks that
		// text as Base64 to decode before hashing.
		final String input = optString(args, 0);
		final boolean useRawData = args.optBoolean(1, false);

		final String hashedValue = sha256Hash(input, useRawData);
		
		return hashedValue;
	}

	/**
	 * Uses the same argument layout as sha256Request but computes MD5, so the 16 digest bytes come
	 * back as 24 Base64 characters.
	 */
	final Object md5Request(final JSONArray args) throws Exception {

		final String input = optString(args, 0);
		final boolean useRawData = args.optBoolean(1, false);

		final String hashedValue = md5Hash(input, useRawData);
		
		return hashedValue;
	}

	/**
	 * Argument 0 is a PEM or Base64 DER certificate. Argument 1 chooses the full encoded key
	 * instead of the value for that algorithm alone (see extractPublicKey).
	 */
	final Object publicKeyRequest(final JSONArray args) throws Exception {
		final String certData = optString(args, 0);
		final boolean onlyPublicKey = args.optBoolean(1, false);

		final String encodedKey = extractPublicKey(certData, onlyPublicKey);
		
		return encodedKey;
	}

	/**
	 * The arguments are source, decryption key and destination, in that order. Source and
	 * destination may be plain paths or objects that carry a fileName entry.
	 */
	private Object copyFileRequest(final JSONArray args) throws Exception {
		final Object source = optObject(args, 0);
		final String key = optString(args, 1);
		final Object destination = optObject(args, 2);

		final boolean result = copyAndRename(source, key, destination);

		
		return result;
	}

	/**
	 * Copy a file to a given destination, decrypting it with the given key
	 */
	public boolean copyAndRename(final Object source, final String key, final Object destination) throws Exception {
		
		// A JSONObject without "fileName" makes getString throw a JSONException. Any other value
		// is used through its toString.
		String srcFileName;
		if (source instanceof JSONObject) {
			srcFileName = ((JSONObject) source).getString("fileName");
		} else {
			srcFileName = source.toString();
		}
		String destFileName;
		if (destination instanceof JSONObject) {
			destFileName = ((JSONObject) destination).getString("fileName");
		} else {
			destFileName = destination.toString();
		}

		byte[] bytes;
		// The whole decrypted content is held in memory as one array before anything is written.
		try (FileInputStream input = new FileInputStream(srcFileName)) {

			bytes = FileDecryptor.decrypt(input, key);
		}
		
		// write to a temporary file first, then rename it onto the destination
		final String tmpFileName = destFileName + DumpFunctions.randomString(8);

		// The temporary name is the destination path with the eight characters from
		// DumpFunctions.randomString appended, so the file is created in the destination's
		// directory.
		try (FileOutputStream outputStream = new FileOutputStream(tmpFileName)) {
			outputStream.write(bytes);
		}
		
		final File dest = new File(tmpFileName);
		final File file = new File(destFileName);
		// Returns the result of renameTo, so a failed rename is reported as false instead of being
		// thrown.
		return dest.renameTo(file);
	}
	
	/**
	 * A SHA-256 digest is 32 bytes, which NO_WRAP encodes as 44 Base64 characters with no line
	 * break.
	 */
	public static String sha256Base64(final byte[] input) throws NoSuchAlgorithmException {
		final MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
		sha256Digest.update(input,0,input.length);

		final byte[] sha256 = sha256Digest.digest();
		final String result = Base64.encodeToString(sha256, Base64.NO_WRAP);
		return result;
	}
	
	/**
	 * With base64 true the input is decoded first, so "YWJj" then hashes the same as plain "abc".
	 * Otherwise getBytes uses the platform default charset.
	 */
	public static String sha256Hash(final String input, final boolean base64) throws NoSuchAlgorithmException {

		final byte[] cert;
		if (base64) {
			cert = Base64.decode(input, Base64.DEFAULT);
		} else {
			cert = input.getBytes();
		}

		final String result = sha256Base64(cert);
		return result;
	}
	
	/**
	 * The MD5 counterpart of sha256Base64: the 16 digest bytes become 24 unwrapped Base64
	 * characters.
	 */
	public static String md5Base64(final byte[] input) throws NoSuchAlgorithmException {
			final MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			md5Digest.update(input,0,input.length);
			final byte[] md5 = md5Digest.digest();
			final String result = Base64.encodeToString(md5, Base64.NO_WRAP);
			return result;
	
	}
	
	/**
	 * Turns the input into bytes exactly as sha256Hash does before hashing.
	 */
	public static String md5Hash(final String input, final boolean base64) throws NoSuchAlgorithmException {

		final byte[] cert;
		if (base64) {
			cert = Base64.decode(input, Base64.DEFAULT);
		} else {
			cert = input.getBytes();
		}
		
		final String result = md5Base64(cert);
		return result;
	}
	
	private String extractPublicKey(final String certData, final boolean onlyPublicKey)
			throws CertificateException, NoSuchProviderException {
		
		ByteArrayInputStream certificateInputStream = null;	
		// Text that contains a PEM header goes to the factory as raw bytes. Anything else is
		// treated as Base64 of a DER certificate.
		if (certData.contains("BEGIN CERTIFICATE")) {
			certificateInputStream = new ByteArrayInputStream(certData.getBytes());
		} else {
			certificateInputStream = new ByteArrayInputStream(Base64.decode(certData, Base64.DEFAULT));
		}
		
		/* This can fail - use BouncyCastle to handle it */
		PublicKey pk = null;
		X509Certificate certificate = null;
		
		// Any failure with the default X.509 provider leads to one more attempt with the "BC"
		// provider. An exception from that attempt propagates to the caller.
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			certificate = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);
			
			pk = certificate.getPublicKey();
		} catch (Exception e) {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "BC");
			certificate = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);
			
			pk = certificate.getPublicKey();
		}
		
		// The full encoding is the key's standard X.509 SubjectPublicKeyInfo form. DEFAULT flags
		// add line breaks to the Base64 output.
		if (onlyPublicKey) {
			return Base64.encodeToString(pk.getEncoded(), Base64.DEFAULT);
		}

		byte[] key = null;
		
		// RSA yields only the modulus and DSA only Y, both as two's-complement BigInteger bytes. A
		// 2048-bit modulus with its top bit set therefore gives 257 bytes, including a leading
		// zero. Other algorithms fall back to the full encoding.
		if (pk.getAlgorithm().equalsIgnoreCase("RSA")) {
			key = ((RSAPublicKey) pk).getModulus().toByteArray();
		} else if (pk.getAlgorithm().equalsIgnoreCase("DSA")) {
			key = ((DSAPublicKey) pk).getY().toByteArray();
		} else {
			key = pk.getEncoded();
		}
		
		final String encodedKey = Base64.encodeToString(key, Base64.DEFAULT);
		return encodedKey;
	}

	/**
	 * Binds four numeric function ids to runners that hold this instance. Id 142 goes to
	 * PublicKeyRunner, which calls publicKeyRequest.
	 */
	@Override
	public void registerFunctions(final ZDD zdd) {
		ZDD.registerFunction(35, new LForwardAdapter(this));
		ZDD.registerFunction(142, new PublicKeyRunner(this));
		ZDD.registerFunction(143, new Function143Runner(this));
		ZDD.registerFunction(167, new Function167Runner(this));
    }

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site, so a checked exception passes
		// through without a throws clause. The method always throws.
		throw (T) thrown;
	}

}
