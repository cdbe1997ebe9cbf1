/*
 * Handles push broadcasts from JPush. Every extra is copied into a JSON object and logged, and
 * then the intent action picks the handler. A received notification whose extra JSON asks for
 * logout is sent on as a LOGOUT broadcast, and an opened notification launches DiamondWebActivity
 * on the url from its extra JSON. Any other action is only logged.
 */
package com.renvafen.zanzuanshi.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.application.App;
import com.orhanobut.logger.Logger;
import com.renvafen.zanzuanshi.Manifest;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;

import java.util.Set;

public final class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        JSONObject json = new JSONObject();
        // Extras are copied key by key so the whole payload can be logged as one JSON string.
        Set<String> keySet = bundle.keySet();
        for (String key :keySet) {
            Object value = bundle.get(key);
            json.put(key, value);
        }
        Logger.t("PushReceiver_message").json(json.toJSONString());

        final String pushAction = intent.getAction();
        Logger.t("PushReceiver_action").d(pushAction);

        // Only these two actions lead anywhere, and both handlers read the same bundle of extras.
        if(pushAction.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)){
            //极光收到消息先到这里
            onReceivedMessage(context, bundle);
        }else if(pushAction.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)){
            //点击通知后到这里
            onOpenNotification(context, bundle);
        }
    }

    //收到消息时调用该方法
    private void onReceivedMessage(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String alert = bundle.getString(JPushInterface.EXTRA_ALERT);

        // A notification without extra JSON does nothing beyond the logging above.
        if(extra != null) {
            handleLogout(context, extra, msg);
        }
    }

    private void handleLogout(Context context, String extra, String msg) {
        final String logout = "logout";
        final JSONObject extraJson = JSON.parseObject(extra);
        String action = extraJson.getString("action");
        // The match ignores case, so an action field of LOGOUT or Logout also triggers it; any
        // other or missing action is ignored.
        if (logout.equalsIgnoreCase(action)) {
            Intent intent = new Intent();
            intent.setAction("LOGOUT");
            Bundle bundle = new Bundle();
            bundle.putString("message", msg);
            intent.putExtras(bundle);
            // Passing the permission limits delivery to receivers that hold JPUSH_MESSAGE, and the
            // notification message travels under the message key.
            context.sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
        }
    }

    private void openNewActivity(Context context, String extra) {
        final JSONObject extraJson = JSON.parseObject(extra);
        // A null parse result gives a null url, and the activity is still opened with that null
        // under the url key.
        final String url = extraJson == null ? null : extraJson.getString("url");
        final Bundle bundle = new Bundle();
        bundle.putString(App.getApp().getString(R.string.url_key), url);
        Intent intent = new Intent(context, DiamondWebActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP brings
        // an existing DiamondWebActivity in the task forward and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    //点击通知时，会收到这个
    private void onOpenNotification(Context context, Bundle bundle){
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        openNewActivity(context, extra);
    }
}
