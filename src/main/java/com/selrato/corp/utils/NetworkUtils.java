/*
 * Answers whether the active connection is mobile data or Wi-Fi, using ConnectivityManager's
 * active network info.
 */
package com.selrato.corp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager there is no info, and both checks below return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when the active connection is mobile data.
     */
    public static boolean is2G3G4G(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting or has no link counts as not connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
