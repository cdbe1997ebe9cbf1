package com.zenvotix.appcross.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvotix.appcross.activities.BaseActivity;

/**
 * 微信支付回调页面(包名.wxapi.WXPayEntryActivity 继承此类)
 */
public abstract class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mApi = null;

    protected abstract void onPaySuccess();

    protected abstract void onPayFail();

    protected abstract void onPayCancel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    public void onResp(BaseResp baseResp) {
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
