/*
 * Two network checks: one queries the system connectivity service for an available active network,
 * the other returns the status already held by the application object.
 */
package com.zenvotix.appcross.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvotix.appcross.application.App;

public final class NetworkUtil {
    //是否有网络
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network counts as disconnected, as does a missing connectivity service
            // below.
            return ni != null && ni.isAvailable();
        }
        return false;
    }

    //网络有了并获取到信息
    public static boolean isNetworkConnecting() {
        return App.getApp().getNetworkStatus();
    }


}
