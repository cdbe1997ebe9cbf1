/*
 * Starts WeChat's authorisation login from an activity. Each call makes and registers an IWXAPI
 * and sends a SendAuth request for the user-info scope with a fresh random state. A toast is shown
 * when the request cannot be sent.
 */
package com.zenvotix.appcross.wechat;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信授权登录,结果由 BaseWXEntryActivity 接收
 */
public final class WeChatUtil {
    // 与 PayUtil、AppRegister 相同的微信 AppId
    static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private final Activity mActivity;

    public WeChatUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * 拉起微信授权登录
     */
    public void startLogin() {
        // A new API object is made for every call; only the activity given to the constructor is
        // kept.
        final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, APP_ID, false);
        api.registerApp(APP_ID);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = UUID.randomUUID().toString();
        // 未安装微信或版本过低时 sendReq 返回 false
        if (!api.sendReq(req)) {
            Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
