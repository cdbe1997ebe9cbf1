package com.zenvotix.appcross.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvotix.appcross.activities.BaseActivity;

/**
 * 微信回调页面(包名.wxapi.WXEntryActivity 继承此类)
 */
public abstract class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mApi = null;

    /**
     * 授权成功后调用
     *
     * @param wxProfile 授权结果 JSON: {"code":…,"state":…,"lang":…,"country":…}
     */
    protected abstract void handleOnLogin(String wxProfile);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID, false);
        // 不是微信带回的 Intent 时直接关闭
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

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            final JSONObject profile = new JSONObject();
            profile.put("code", resp.code);
            profile.put("state", resp.state);
            profile.put("lang", resp.lang);
            profile.put("country", resp.country);
            handleOnLogin(profile.toJSONString());
        } else {
            // 用户取消、拒绝或非登录的回调(如分享)
            finish();
        }
    }
}
