/*
 * Handles WeChat returning to the app. After a share, the shared flag makes it close at once and
 * clear the flag. After a login, the base class hands over the WeChat profile, which is posted to
 * the server's sync endpoint. A reply with both ids is saved as the user profile and followed by a
 * second post that registers the stored push code, while a reply missing either id shows a failure
 * toast. The IS_WX_RELOAD and HAS_POST_MSG flags record these outcomes.
 */
package com.renvafen.zanzuanshi.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.wechat.BaseWXEntryActivity;
import com.umeng.analytics.MobclickAgent;

public final class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // The flag is cleared so that only the return from that one share is closed.
        if (PreferencesUtil.getAppFlag("shared")) {
            finishWithoutAnimation();
            PreferencesUtil.setAppFlag("shared", false);
        }
    }

    @Override
    protected void handleOnLogin(String wxProfile) {
        getUserProfile(wxProfile);
    }

    private void getUserProfile(String wxProfile) {
        // The profile is sent as the raw body wrapped in single quotes, so abc becomes 'abc'.
        final String rawAccount = "'" + wxProfile+ "'";
        RestClient.builder()
                .url("http://api.example/api/v1/weixin/sync")
                .raw(rawAccount)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The result field holds the user JSON as a string, so it is parsed a
                        // second time.
                        final String result = JSON.parseObject(response).getString("result");
                        final JSONObject resultJson = JSON.parseObject(result);
                        final String unionId = resultJson.getString("unionId");
                        final String openId = resultJson.getString("openId");
                        if (unionId == null || unionId.isEmpty() || openId == null || openId.isEmpty()) {
                            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            PreferencesUtil.setAppFlag("IS_WX_RELOAD", false);
                        } else {
                            // The whole result string is stored, and its avatar is also stored
                            // under current_avatar.
                            PreferencesUtil.saveAppProfile(result); //保存整个用户资料
                            String avatar = JSON.parseObject(result).getString("avatar");
                            PreferencesUtil.addCustomAppProfile("current_avatar", avatar);
                            //微信登录成功后刷新
                            PreferencesUtil.setAppFlag("IS_WX_RELOAD", true);
                            if (result != null) {
                                // The user id comes from the saved result and the push code from
                                // the stored PUSH_CODE value; both go into the request path, with
                                // Android as the last segment.
                                final int userId = JSON.parseObject(result).getInteger("userId") ;
                                final String pushCode = PreferencesUtil.getCustomAppProfile("PUSH_CODE");
                                MobclickAgent.setScenarioType(WXEntryActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
                                MobclickAgent.onProfileSignIn("WeChat", String.valueOf(userId));
                                // HAS_POST_MSG is set only when this second post succeeds.
                                RestClient.builder()
                                        .url("http://api.example/api/v1/user/pushcode/" + userId + "/" + pushCode + "/Android")
                                        .success(new ISuccess() {
                                            @Override
                                            public void onSuccess(String response) {
                                                PreferencesUtil.setAppFlag("HAS_POST_MSG", true);
                                            }
                                        })
                                        .build()
                                        .post();
                            }
                        }
                        // Runs on both branches right after the first reply, without waiting for
                        // the push code post.
                        finishWithoutAnimation();
                    }
                })
                .build()
                .post();
    }
}
