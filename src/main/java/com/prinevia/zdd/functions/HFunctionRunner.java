/*
 * Adapts one CommandHandler to JsonTask so that its command handling can be run from JSON
 * arguments.
 */
package com.prinevia.zdd.functions;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

/**
	 * Forwards calls to the CommandHandler instance
	 */
	class HFunctionRunner implements JsonTask {
		private final CommandHandler target;
		public HFunctionRunner(CommandHandler target) {
			this.target = target;
		}
		@Override
		public Object run(JSONArray args) {
			// The static entry point receives the stored instance along with the arguments,
			// unchanged.
			return CommandHandler.handleCommand(target, args);
		}
	}
