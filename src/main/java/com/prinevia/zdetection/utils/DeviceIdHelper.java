/*
 * Reads and writes two identifiers under the keys "deviceID" and "mdmId", and blanks an auth
 * token, all in the private "zcloud" SharedPreferences file. Each getter returns "" when its key
 * is absent or the read throws. Each saver first compares with the stored value, writes only on a
 * change, and reports whether it wrote.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zlog.ZLog;

public class DeviceIdHelper {

    /**
     * Each call builds a fresh instance; having no fields, every instance reads and writes the
     * same preferences file, so they behave alike.
     */
    public static DeviceIdHelper getInstance() {
        return new DeviceIdHelper();
    }

    private static void log(String message) {
        ZLog.i("DeviceIdHelper: " + message);
    }

    public String getDeviceId(Context context) {
        log("getDeviceId()");

        String deviceId = "";
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);
            // An absent key yields the "" default, so callers cannot tell an unset ID from a
            // failed read.
            deviceId = prefs.getString("deviceID", "");
        } catch (Exception e) {
            log("\tException: " + e);
        }

        return deviceId;
    }

    public boolean saveDeviceId(Context context, String deviceId) {
        log("saveUniqueDeviceID(): " + deviceId);

        SharedPreferences prefs =
                context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);

        String savedDeviceId = prefs.getString("deviceID", "");
        // TextUtils.equals also matches two nulls; passing the stored value again, e.g. "" over an
        // unset key, returns false without writing.
        if (TextUtils.equals(savedDeviceId, deviceId)) {
            //the deviceId hasn't been changed, no need to save
            log("\tValue equal..");
            return false;
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getDeviceId already sees the new value.
        prefs.edit().putString("deviceID", deviceId).apply();

        log("\tValue changed..");
        return true;
    }

    public String getMdmId(Context context) {
        String mdmId = "";
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);
            mdmId = prefs.getString("mdmId", "");
        } catch (Exception e) {
            log("\tException: " + e);
        }
        return mdmId;
    }

    public boolean saveMdmId(Context context, String mdmId) {
        log("saveUniqueMdmID(): " + mdmId);

        SharedPreferences prefs =
                context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);

        String savedMDMId = prefs.getString("mdmId", "");

        if (TextUtils.equals(savedMDMId, mdmId)) {
            //the MdmId hasn't been changed, no need to save
            log("\tValue equal..");
            return false;
        }

        prefs.edit().putString("mdmId", mdmId).apply();

        log("\tValue changed..");
        return true;
    }

    /**
     * Clears the stored auth token.
     */
    public void resetAuthToken(Context context) {
        log("resetAuthToken");

        SharedPreferences prefs =
                context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);

        // The key is overwritten with "" rather than removed, so a reader using a "" default sees
        // the same result either way.
        prefs.edit().putString("AUTH_TOKEN", "").apply();
    }
}
