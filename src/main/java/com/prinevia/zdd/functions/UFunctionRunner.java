/*
 * Adapts an UploadHandler to JsonTask through its static handleUpload entry point.
 */
package com.prinevia.zdd.functions;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

	/**
	 * Forwards calls to the UploadHandler instance
	 */
	class UFunctionRunner implements JsonTask {
		private final UploadHandler target;
		public UFunctionRunner(UploadHandler target) {
			this.target = target;
		}
		@Override
		public Object run(JSONArray args) {
			// Passes the stored instance first, then the arguments as received.
			return UploadHandler.handleUpload(target, args);
		}
	}
