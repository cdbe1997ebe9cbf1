/*
 * Finishes the BaseActivity it was registered with when the exit broadcast arrives, skipping one
 * already finishing; registering from any other context fails the cast.
 */
package com.zenvotix.appcross.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotix.appcross.activities.BaseActivity;

/**
 * 退出APP接收器
 */
public final class ExitAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final BaseActivity activity = (BaseActivity) context;
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
