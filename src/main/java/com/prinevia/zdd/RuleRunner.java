/*
 * Asks the device-events service to run or cancel a rule by internal name, sending a JSON payload
 * with that name under "internalName". The run methods refuse to execute on the main thread. They
 * create a RuleResult, pass it to the DeviceEventsForwarder sent with the request, and return that
 * same instance.
 */
package com.prinevia.zdd;

import android.os.Looper;

import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleRunner {

	public static RuleResult runRuleWithParams(final String internalName, JSONObject params) {
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			throw new RuntimeException("Calling runRuleBlocking on main thread!");
		}
		try {
			RuleResult future = new RuleResult();
			JSON json = JSON.put("internalName", internalName);
			// Each top-level key of params is copied into the payload next to internalName;
			// params.get can throw JSONException, which is wrapped.
			for(Iterator<String> itr = params.keys(); itr.hasNext();) {
				final String s = itr.next();
				json.and(s, params.get(s));
			}
			ZDeviceEvents.getInstance().submitForResponse("com.prinevia.dd.runRule", json.toString(), new DeviceEventsForwarder(future));
			return future;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static RuleResult runRule(String internalName) {
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			throw new RuntimeException("Calling runRuleBlocking on main thread!");
		}

		RuleResult future = new RuleResult();
		JSON json = JSON.put("internalName", internalName);
		ZDeviceEvents.getInstance().submitForResponse("com.prinevia.dd.runRule", json.toString(), new DeviceEventsForwarder(future));
		return future;
	}

	/**
	 * Uses submit, not submitForResponse, so nothing is returned and no main-thread check applies.
	 */
	public static void cancelRule(final String internalName) {
		JSON json = JSON.put("internalName", internalName);
		ZDeviceEvents.getInstance().submit("com.prinevia.dd.cancelRule", json.toString());
	}

}
