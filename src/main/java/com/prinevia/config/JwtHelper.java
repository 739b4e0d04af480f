/*
 * Splits a dot-separated token into three segments and decodes the middle one from URL-safe Base64
 * into text, which can then be parsed as JSON. parseToken must succeed before getPayload or
 * getPayloadJson return anything other than null.
 */
package com.prinevia.config;

import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.zlog.ZLog;

import org.json.JSONObject;

public class JwtHelper {
    private String[] segments = null;

    private static void log(String message) {
        ZLog.i("JWTHelper: " + message);
    }

    // Decodes the middle segment of a three-part token
    public String getPayload() {
        String payload = null;
        if (this.segments != null && this.segments.length == 3) {
            String s = this.segments[1];
            byte[] bytes = Base64.decode(s, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // The bytes are turned into text with the platform default charset.
            payload = new String(bytes);
        }
        return payload;
    }

    public boolean parseToken(String token) {
        // For example, "a.b.c" gives three parts. split drops trailing empty strings, so "a.b."
        // gives two parts and is rejected.
        String[] parts = token.split("\\.");
        this.segments = parts;
        if (parts.length != 3) {
            this.segments = null;
            return false;
        }
        return true;
    }

    public JSONObject getPayloadJson() {
        JSONObject retValue = null;
        String payload = getPayload();
        boolean hasPayload = !TextUtils.isEmpty(payload);
        if (hasPayload) {
            try {
                payload = getPayload();
                retValue = new JSONObject(payload);
            } catch (Exception e) {
                log("Exception: " + e);
            }
        }
        return retValue;
    }
}
