package com.prinevia.zips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

/**
 * Handles boot and package-replaced broadcasts. On any action it may start the periodic worker,
 * except after a locked boot outside the work profile.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Zcloud.no_op_load();
        ZLog.i("BootReceiver: action=" + intent.getAction());

        // TextUtils.equals accepts a null action, so an intent without an action skips this block.
        if ( TextUtils.equals(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED) ) {
            ZLog.i( "Package replaced - see if the token changed too." );

            String token = TokenProvider.getInstance().getToken(TokenProvider.TokenType.BUILT_IN);

            // A null or empty built-in token leaves the current license key in place.
            if ( !TextUtils.isEmpty(token) ) {
                ZLog.i("\tSetting the build in token.");

                try {
                    ZDetection.setLicenseKey(ZipsApp.getInstance().getApplicationContext(), token.getBytes());
                } catch(Exception exc) {
                    ZLog.i("\tException: " + exc);
                    // A failed license update ends handling here, so the worker is not started for
                    // this broadcast.
                    return;
                }
            }
        }

        if ( TextUtils.equals(intent.getAction(), Intent.ACTION_LOCKED_BOOT_COMPLETED) && !ZDetectionInternal.isWorkProfile() ) {
            //On a locked boot outside the work profile the process exits.
            System.exit(-1);
        }

        //If the user is not logged in, start the worker when credentials or an auth token are available.
        boolean runService = false;
        // When already logged in, runService stays false and nothing is started.
        if(!ZDetectionInternal.isLoggedIn()) {
            if(ZDetectionInternal.hasAuthToken(context) || ZDetectionInternal.hasConfigToAutoLogin(context)) {
                runService = true;
            } else {
                // Login is requested only when there is neither an auth token nor an auto-login
                // config.
                if(ZipsApp.getInstance().getLoginPreferences().isLoginRequested()) {
                    ZipsApp.getInstance().requestLogin(true);
                }
            }
        }

        //If we don't have credentials or an auth token, there is nothing we should do.
        if(!runService) {
            return;
        }

        //Start the periodic worker.
        ZDetectionInternal.startPeriodicWorker(context);
    }
}
