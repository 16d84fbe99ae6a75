/*
 * Asks the system connectivity service whether a network is active and connected; no active
 * network counts as not connected.
 */
package com.appspot.khubite.sgsupermarket.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetAccessible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
