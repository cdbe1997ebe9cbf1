/*
 * Shows the result of a WeChat payment reported by the base class and then closes without
 * animation. On success it also opens DiamondWebActivity on the callback page stored under
 * wx_pay_callback_url, passed under the url key.
 */
package com.renvafen.zanzuanshi.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.wechat.BaseWXPayEntryActivity;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
    }

    @Override
    protected void onPaySuccess() {
        Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
        //打开支付回调页面
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.url_key), PreferencesUtil.getCustomAppProfile("wx_pay_callback_url"));
        // The web page is started before this screen finishes, so the user lands on the callback
        // page.
        openActivity(DiamondWebActivity.class, bundle);
        this.finishWithoutAnimation();
    }

    @Override
    protected void onPayFail() {
        Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
        this.finishWithoutAnimation();
    }

    @Override
    protected void onPayCancel() {
        Toast.makeText(this, "支付已取消", Toast.LENGTH_LONG).show();
        this.finishWithoutAnimation();
    }
}
