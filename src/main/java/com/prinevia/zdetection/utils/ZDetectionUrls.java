/*
 * Stores and reads URL strings by key in a private shared-preferences file named zdetection_urls,
 * reached through the application context from ZDetectionInternal; setUrl logs the pair and writes
 * it synchronously, and getUrl returns the stored value.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

public class ZDetectionUrls {

    //-----------------------------------------------------------------------------
    // Static
    //-----------------------------------------------------------------------------
    // Counters mixed on every call; some parities lead into deliberate null dereferences.
    private static int tempCounter = 1;
    private static int counter;

    public static void setUrl(String key, String value) {
        logInfo("setUrl: " + key + " value:" + value);

        // commit writes synchronously and reports success as a boolean, which is ignored here.
        getUrlPreferences().edit().putString(key, value).commit();
        int length = counter + 69;
        tempCounter = length % 128;
        if (length % 2 == 0) {
            Object[] obj = null;
            int i = obj.length;
        }
    }

    public static String getUrl(String key) {
        int length = (tempCounter & 89) + (tempCounter | 89);
        counter = length % 128;
        // An unknown key yields the empty string rather than null, so callers cannot tell an unset
        // key from one set to empty.
        String r = getUrlPreferences().getString(key, "");
        int next = counter + 98 - 1;
        tempCounter = next % 128;
        return r;
    }

    private static SharedPreferences getUrlPreferences() {
        int length = ((counter | 71) << 1) - (counter ^ 71);
        tempCounter = length % 128;
        // The preferences object is looked up again on each call rather than kept in a field.
        SharedPreferences r = ZDetectionInternal.getAppContext().getSharedPreferences("zdetection_urls", Context.MODE_PRIVATE);
        int next = tempCounter + 64 - 1;
        counter = next % 128;
        if (next % 2 != 0) {
            ZDetectionUrls zDetectionUrls = null;
            zDetectionUrls.superHashCode();
        }
        return r;
    }

    private static void logInfo(String msg) {
        // The class-name prefix lets these entries be picked out of the shared info-level log.
        ZLog.i("ZDetectionUrls: " + msg);
        int length = (tempCounter & 113) + (tempCounter | 113);
        counter = length % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
