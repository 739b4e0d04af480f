package com.prinevia.zips;

import android.app.Application;

import com.prinevia.zlog.ZLog;

/**
 * The program's start: the Application the manifest names. Its onCreate hands the context to the
 * detection engine and the app's own parts.
 */
public class ZipsApp extends Application {
    private static ZipsApp instance;

    public static ZipsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ZLog.i("ZipsApp", "onCreate");
    }
}
