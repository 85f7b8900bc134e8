/*
 * Static helper that tells whether the device's active network is a mobile connection.
 */
package com.zaldenia.playads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

    /**
     * True when the active connection is a mobile one.
     */
    public static boolean isMobile(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is false, so offline counts as not
        // mobile.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private ConnectivityUtil() {}
}
