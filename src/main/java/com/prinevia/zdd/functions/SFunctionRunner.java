/*
 * Adapts a SafetyNetFunctions instance to JsonTask.
 */
package com.prinevia.zdd.functions;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

/**
	 * Forwards calls to the SafetyNetFunctions instance
	 */
	class SFunctionRunner implements JsonTask {
		private final SafetyNetFunctions target;
		public SFunctionRunner(SafetyNetFunctions target) {
			this.target = target;
		}
		@Override
		public Object run(JSONArray args) {
			// The static runAttest receives the stored instance and the arguments as given.
			return SafetyNetFunctions.runAttest(target, args);
		}
	}
