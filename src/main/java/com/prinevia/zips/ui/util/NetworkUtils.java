package com.prinevia.zips.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinevia.zips.ZipsApp;

/**
 * Network state of the device, as the app's screens need it.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork() {
        Context context = ZipsApp.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return true if a network other than mobile data (Wi-Fi, Ethernet...) is connected
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return true if mobile data is the connected network
     */
    public static boolean isMobileDataConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * A server scan sends data out, so it is allowed only over a connected network.
     */
    public static boolean isServerScanAllowed() {
        return isNetworkConnected() || isMobileDataConnected();
    }
}
