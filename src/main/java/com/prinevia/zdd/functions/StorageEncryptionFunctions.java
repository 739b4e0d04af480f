/*
 * Answers two device queries as functions that take JSON arguments. One asks whether a path's
 * canonical form differs from its absolute form, and the other reads what the ro.crypto.state
 * system property reports. registerFunctions gives this instance to two adapters under ids 3 and
 * 98. Checked failures leave either through sneakyThrow or wrapped in a RuntimeException, and both
 * results come back as Boolean.
 */
package com.prinevia.zdd.functions;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdd.ZDD;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class StorageEncryptionFunctions extends JsonArgReader {

	public StorageEncryptionFunctions(Context context)
	{
		super(context);
	}

	/**
	 * Static entry point for a runner. It rethrows any failure from canonicalPathRequest
	 * unchanged.
	 */
	static Object callCanonicalPath(final StorageEncryptionFunctions target, final JSONArray args) {
		try {
			return target.canonicalPathRequest(args);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/** true when the canonical form of the path differs from its absolute form; false on error */
	public boolean isCanonicalPath(final String simpleFileName) {
		boolean result = false;
		try {
			final File file = new File(simpleFileName);
			final File canonicalFile = file.getCanonicalFile();
			
			// Symlinks and "." or ".." segments make the two forms differ. For example, /data/./x
			// keeps that form as an absolute path but becomes /data/x when made canonical, which
			// gives true.
			if (!canonicalFile.equals(file.getAbsoluteFile())) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			// An IOException from resolving the path is printed and reported as false.
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/** reads ro.crypto.state; true when it is empty or "unencrypted" */
	private boolean isStorageEncrypted() throws Exception {
		// SystemProperties is a hidden platform class, so get(key, default) is looked up by
		// reflection. The class object is passed as the receiver, which a static method ignores.
		final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
		final Method sysPropsGet = SystemProperties.getMethod("get", String.class, String.class);
		final String property = (String) sysPropsGet.invoke(SystemProperties, "ro.crypto.state", "");

		// A value of "encrypted", or any other non-empty value besides "unencrypted", gives false.
		if (!TextUtils.isEmpty(property) && !TextUtils.equals(property, "unencrypted")) {
			return false;
		}

		return true;
	}

	/** storageEncryptedRequest for StorageEncryptionFunctionAdapter; a checked exception comes wrapped in a RuntimeException. */
	final Object checkStorageEncryption(final JSONArray args) {
		try {
			return storageEncryptedRequest(args);
		} catch (RuntimeException e) {
			// RuntimeExceptions are rethrown as they are, so they are not wrapped twice.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	final Object storageEncryptedRequest(final JSONArray args) throws Exception {
		final boolean result = isStorageEncrypted();
		
		return result;
	}

	private Object canonicalPathRequest(final JSONArray args) throws Exception {
		// Argument 0 is the path to compare.
		final String path = optString(args, 0);
		final boolean result = isCanonicalPath(path);
		
		return result;
	}

	@Override
	public void registerFunctions(final ZDD zdd) {
		ZDD.registerFunction(3, new NFunctionAdapter(this));
		ZDD.registerFunction(98, new Function98Runner(this));
    }

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
