/*
 * Lets publicKeyRequest run as a JsonTask and passes any failure through unchecked.
 */
package com.prinevia.zdd.functions;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

/**
	 * Pass "publicKey" calls to the HashFileFunctions instance
	 */
	class PublicKeyRunner implements JsonTask {
		private final HashFileFunctions target;
		public PublicKeyRunner(HashFileFunctions target) {
			this.target = target;
		}
		@Override
		public Object run(JSONArray args) {
			try {
				// publicKeyRequest declares Exception, which run cannot declare, hence the catch.
				return target.publicKeyRequest(args);
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}

		/** Rethrows any throwable without declaring it. */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// The generic cast lets a checked exception leave run, even though run's signature
			// declares none.
			throw (T) thrown;
		}
	}
