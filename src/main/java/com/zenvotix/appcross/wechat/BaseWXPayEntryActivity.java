/*
 * Base for the WeChat pay callback screen: it turns a pay response into one of three subclass
 * hooks and closes on any other type of response.
 */
package com.zenvotix.appcross.wechat;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调页面(包名.wxapi.WXPayEntryActivity 继承此类)
 */
public abstract class BaseWXPayEntryActivity extends WXHandlerActivity {
    protected abstract void onPaySuccess();

    protected abstract void onPayFail();

    protected abstract void onPayCancel();

    @Override
    public void onResp(BaseResp baseResp) {
        // Only non-pay responses finish here; for pay responses the hooks decide when to close the
        // screen.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
            return;
        }
        // 0 成功, -2 用户取消, 其余为失败
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                onPaySuccess();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onPayCancel();
                break;
            default:
                onPayFail();
                break;
        }
    }
}
