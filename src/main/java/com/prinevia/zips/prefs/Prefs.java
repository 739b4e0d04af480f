package com.prinevia.zips.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zips.app.AppContext;

/**
 * The app's own settings (preferences file "zips_prefs").
 */
public class Prefs {
    private static final String FILE_NAME = "zips_prefs";

    private Prefs() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
