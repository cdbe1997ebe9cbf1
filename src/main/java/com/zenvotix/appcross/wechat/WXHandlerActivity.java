/*
 * Shared base for the screens WeChat calls back into. Each one creates an IWXAPI for the app's id
 * and hands it the launching intent and any later intent. It closes when the SDK does not
 * recognise an intent. Subclasses supply onResp, and requests that WeChat starts are not served
 * but simply close the screen.
 */
package com.zenvotix.appcross.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvotix.appcross.activities.BaseActivity;

/**
 * 微信回调页面的共同部分：把微信带回的 Intent 交给 IWXAPI 处理，不是微信的 Intent 时直接关闭
 */
abstract class WXHandlerActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any onNewIntent can arrive, since that callback only comes to a created
        // activity.
        mApi = WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID, false);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }
}
