package com.prinevia.zips.app;

import android.content.Context;

import com.prinevia.zips.ZipsApp;

/**
 * The app's context for classes that are given none.
 */
public class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return ZipsApp.getInstance().getApplicationContext();
    }
}
