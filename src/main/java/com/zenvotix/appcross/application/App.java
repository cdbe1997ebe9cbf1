/*
 * Application subclass that stores itself in a static field for global access through getApp(),
 * installs the Android log adapter for Logger, and at startup records whether the network is
 * connected. When the network is not connected it shows a short toast; after startup the flag
 * changes only through setNetworkStatus.
 */
package com.zenvotix.appcross.application;

import android.app.Application;
import android.widget.Toast;

import com.zenvotix.appcross.util.network.NetworkUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * 自定义应用启动类
 */
public class App extends Application {
    /**
     * Stays null until onCreate runs, so getApp() returns null before then.
     */
    private static App INSTANCE = null;

    private boolean isConnectingNetwork = false;//是否连接网络

    public static App getApp() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        Logger.addLogAdapter(new AndroidLogAdapter());

        //检查网络连接
        if (NetworkUtil.isNetworkConnected(this)) {
            setNetworkStatus(true);
        } else {
            setNetworkStatus(false);
            Toast.makeText(this, "网络中断,请检查网络连接...", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean getNetworkStatus() {
        return isConnectingNetwork;
    }

    public void setNetworkStatus(boolean networkStatus) {
        this.isConnectingNetwork = networkStatus;
    }

}
