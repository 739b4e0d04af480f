/*
 * Runs UploadHandler.processRequest as a JsonTask and lets any failure escape unchecked.
 */
package com.prinevia.zdd.functions;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

/**
	 * Forwards calls to the UploadHandler instance
	 */
	class UMethodRunner implements JsonTask {
		private final UploadHandler target;
		public UMethodRunner(UploadHandler target) {
			this.target = target;
		}
		@Override
		public Object run(JSONArray args) {
			try {
				// processRequest may throw checked exceptions, which run cannot declare, hence the
				// catch.
				return target.processRequest(args);
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}

		/** Rethrows any throwable without declaring it. */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// Always throws. The cast to T lets the compiler accept a checked throwable.
			throw (T) thrown;
		}
	}
