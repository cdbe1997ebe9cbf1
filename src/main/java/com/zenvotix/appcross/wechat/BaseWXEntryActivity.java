/*
 * Base for the WeChat callback screen: a successful login response is packed into a JSON string
 * and passed to the subclass, and every other response closes the screen.
 */
package com.zenvotix.appcross.wechat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信回调页面(包名.wxapi.WXEntryActivity 继承此类)
 */
public abstract class BaseWXEntryActivity extends WXHandlerActivity {
    /**
     * 授权成功后调用
     *
     * @param wxProfile 授权结果 JSON: {"code":…,"state":…,"lang":…,"country":…}
     */
    protected abstract void handleOnLogin(String wxProfile);

    @Override
    public void onResp(BaseResp baseResp) {
        // Both checks must pass; an auth response with any error code, such as a cancel, finishes
        // the screen instead of calling handleOnLogin.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            final JSONObject profile = new JSONObject();
            profile.put("code", resp.code);
            profile.put("state", resp.state);
            profile.put("lang", resp.lang);
            profile.put("country", resp.country);
            // This branch does not call finish, so closing the screen after login is left to the
            // subclass.
            handleOnLogin(profile.toJSONString());
        } else {
            // 用户取消、拒绝或非登录的回调(如分享)
            finish();
        }
    }
}
