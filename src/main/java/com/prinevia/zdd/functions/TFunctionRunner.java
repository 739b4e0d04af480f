/*
 * Adapts a DumpFunctions instance to JsonTask.
 */
package com.prinevia.zdd.functions;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

/**
	 * Forwards calls to the DumpFunctions instance
	 */
	class TFunctionRunner implements JsonTask {
		private final DumpFunctions target;
		public TFunctionRunner(DumpFunctions target) {
			this.target = target;
		}
		@Override
		public Object run(JSONArray args) {
			// The static dumpRequest receives the stored instance and the unchanged arguments.
			return DumpFunctions.dumpRequest(target, args);
		}
	}
