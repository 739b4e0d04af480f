/*
 * Wraps the JSON returned by the subscription service and persists it as subscription.json in
 * app-private storage. The JSON constructor parses the text, marks the object valid on success and
 * at once extracts the activation token and acceptor URL from activationUrl. The numeric code
 * field decides the status: 10 means subscribed, 11 means trial, and anything else counts as
 * expired, including a missing code, which reads as -1. Static helpers load, test for and delete
 * the stored file, and deleting calls every listener in the static list with a null state.
 */
package com.prinevia.zips.subscription;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ui.util.FileUtil;
import com.prinevia.zips.ui.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionStatus {
    private static final String FILE_NAME = "subscription.json";
    /**
     * Static, so it is shared by all instances; notifyListeners iterates it while holding its
     * lock.
     */
    private static final List<SubscriptionListener> listeners = new ArrayList<>();

    private boolean valid = false;
    private JSONObject json = null;
    private String activationToken = null;
    private String acceptorUrl = null;

    public SubscriptionStatus() {
    }

    /**
     * On a JSONException, valid stays false, json stays null and parseIntent is not attempted, so
     * the token and acceptor URL remain null.
     */
    public SubscriptionStatus(String jsonString) {
        String message = "RawJson: " + jsonString;
        try {
            json = new JSONObject(jsonString);
            valid = true;
            parseIntent(getActivationLink2());
        } catch (JSONException e) {
            String error = "Exception creating SubscriptionStatus: " + e.toString();
            valid = false;
        }
    }

    /**
     * Returns null when no file exists or reading fails. If the file text is not JSON, it returns
     * an instance whose isValid() is false rather than null.
     */
    public static SubscriptionStatus load(Context context) {
        if (hasStored(context)) {
            try {
                FileInputStream inputStream = context.openFileInput(FILE_NAME);
                String blob = FileUtil.readStream(inputStream);
                String message = "Returning SubscriptionStatus: " + blob;
                return new SubscriptionStatus(blob);
            } catch (Exception e) {
                String message = "Exception:" + e;
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Listeners are notified whether or not a file existed, and the boolean result of delete is
     * ignored.
     */
    static void deleteStored(Context context) {
        File file = context.getFileStreamPath(FILE_NAME);
        if (file != null) {
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        notifyListeners(null);
    }

    private static boolean hasStored(Context context) {
        File file = context.getFileStreamPath(FILE_NAME);
        if (file != null) {
            return file.exists();
        }
        return false;
    }

    /**
     * Callbacks run on the caller's thread while the list lock is held.
     */
    private static void notifyListeners(SubscriptionState2 newState) {
        String message = "notifyListeners: " + listeners.size();
        synchronized (listeners) {
            for (SubscriptionListener listener : listeners) {
                listener.onSubscriptionChanged(newState);
            }
        }
    }

    /**
     * A missing key, a non-string value or a null json object leaves the initial empty result, so
     * callers never get an exception from this method.
     */
    private String getJsonString(final String key) {
        String result = "";
        String message = "getString(" + key + ")";
        try {
            result = json.getString(key);
        } catch (Exception e) {
            String error = "Exception: " + e.toString();
        }
        return result;
    }

    /**
     * An empty id gives an empty URL, which the presenter treats as COULDNT_LOAD.
     */
    public String buildAcceptorUrl(String id) {
        return TextUtils.isEmpty(id) ? "" : "https://" + id + "-acceptor.vendor.example:443/srx";
    }

    void reset() {
        // Uses the application context, so it works no matter which context created this instance.
        deleteStored(ZipsApp.getInstance().getApplicationContext());
        notifyListeners(null);
    }

    String getActivationLink2() {
        String result = getJsonString("activationUrl");

        if (result != null && result.startsWith("zips://")) {
            result = result.substring("zips://".length());
        }

        String message = "getActivationLink(): " + result;
        return result;
    }

    /**
     * @param text activation link; once decoded it has the format <ActivationToken>?<Host Id>
     * @return true if both parts were found
     */
    public boolean parseIntent(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = StringUtil.rotate(text, 13);
            String result = StringUtil.decode(text);
            // Splits on a literal question mark (escaped for the regex). "tok?host" sets token
            // "tok" and builds the acceptor URL from "host", while "tok" or "a?b?c" leave both
            // fields unchanged and return false.
            String[] parts = result.split("\\?");
            if (parts.length == 2) {
                activationToken = parts[0];
                acceptorUrl = buildAcceptorUrl(parts[1]);
                return true;
            } else {
                String message = "    Not enough parameters in intent: " + parts.length;
            }
        }
        return false;
    }

    boolean isExpired() {
        int code = getCode();
        // Any code other than 10 or 11 counts as expired, including -1 when the code is missing.
        return code != 10 && code != 11;
    }

    /**
     * @return either an error code (-1), or the code specified in the json from the subscription url
     */
    protected int getCode() {
        int result = -1;
        try {
            result = json.getInt("code");
        } catch (Exception e) {
            String error = "Exception: " + e.toString();
        }
        return result;
    }

    public String getRegistrationUrl2() {
        String result = getJsonString("registrationUrl");

        String message = "getRegistrationUrl(): " + result;
        if (TextUtils.isEmpty(result)) {
            // Fallback used when the JSON has no registration URL or it is empty.
            result = "http://www.vendor.example";
        }
        return result;
    }

    public boolean isValid() {
        return valid;
    }

    public String getActivationToken() {
        return activationToken;
    }

    boolean isSubscribed2() {
        new StringBuilder().append("isSubscribed(): ").append(getCode() == 10).toString();
        return getCode() == 10;
    }

    public boolean isTrialMode2() {
        new StringBuilder().append("isTrialMode(): ").append(getCode() == 11).toString();
        return getCode() == 11;
    }

    String getAcceptorUrl() {
        return acceptorUrl;
    }

    public void save() {
        // Writes the JSON with one-space indentation through FileUtil. Without parsed JSON, it
        // deletes any stored file instead, so a status that failed to parse is never persisted.
        // Write errors are swallowed.
        if (json != null) {
            try {
                FileUtil.writeFile(FILE_NAME, json.toString(1));
            } catch (Exception e) {
                String msg = e.toString();
            }
        } else {
            reset();
        }
    }

    @Override
    public String toString() {
        try {
            // With a null json object, the resulting exception is caught and its text is returned
            // instead.
            return "SubscriptionStatus: " + json.toString(2);
        } catch (Exception e) {
            return "SubscriptionStatus: " + e.toString();
        }
    }

    /**
     * Receives null when the stored status is deleted or reset.
     */
    public interface SubscriptionListener {
        void onSubscriptionChanged(SubscriptionState2 newState);
    }
}
