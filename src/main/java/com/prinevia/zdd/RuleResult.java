/*
 * Holds the outcome of a rule run, filled from a JSON object by parseJson and read through the
 * accessors.
 */
package com.prinevia.zdd;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleResult {

	boolean triggered;
	String triggerValue;
	int timeTaken;
	String error;
	String forensicJson;

	public void parseJson(String resultJson) {
		try {
			JSONObject obj = new JSONObject(resultJson);
			// Every key is required: a missing or mistyped one throws, and it is rethrown as a
			// RuntimeException, leaving the fields read before it already set.
			triggered = obj.getBoolean("triggered");
			triggerValue = obj.getString("triggerValue");
			timeTaken = obj.getInt("timeTaken");
			error = obj.getString("error");
			forensicJson = obj.getString("forensicJson");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public boolean hasError() {
		return !TextUtils.isEmpty(error);
	}

	public String getError() {
		// Only null gets the fallback text; an empty error is returned as is, although hasError
		// reports it as no error.
		if (error != null) {
			return error;
		}
		return "ZDDRuleResult Error";
	}

	public boolean isTriggered() {
		return triggered;
	}

	@Override
    public String toString() {
		return "ZDDRuleResult{triggered=" + triggered + ", triggerValue='" + triggerValue + "', timeTaken=" + timeTaken
				+ ", error='" + error + "', forensicJson='" + forensicJson + "'}";
	}

}
