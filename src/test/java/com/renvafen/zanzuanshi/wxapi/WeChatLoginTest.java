/*
 * Follows a WeChat login from the login page through to the tabs. The page's "wxlogin" event sends
 * an auth request to WeChat, and the test answers through WXEntryActivity with a code. It then
 * checks what the backend and PreferencesUtil hold, and that resuming the login page moves on to
 * BottomBarActivity. Logging in twice within one test shows that a second user replaces the first
 * user's profile. Two more tests cover an answer with no code and the register broadcast that
 * WeChat sends to apps.
 */
package com.renvafen.zanzuanshi.wxapi;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @Rule
    public final Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoUsersLogInWithWeChatInTurn() throws Exception {
        Phone.installWeChat();
        logIn("code-a", "1");
        logIn("code-b", "2");
    }

    /**
     * Runs one full login for the given code and expects the backend to map that code to userId. A
     * fresh login page is opened each time.
     */
    private void logIn(String code, String userId) throws Exception {
        ActivityController<DiamondWebActivity> login = Robolectric.buildActivity(DiamondWebActivity.class,
                new Intent(app, DiamondWebActivity.class).putExtra("url", "login.html")).setup();
        login.get().event("{\"action\":\"wxlogin\"}");
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals(Phone.WECHAT, req.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        // Pausing the login page plays the app going to the background while WeChat is in front.
        // The resume further down is what leads on to the tabs.
        login.pause();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // Echoes back the state the request carried, as WeChat does.
        resp.state = req.getStringExtra("_wxapi_sendauth_req_state");
        WXEntryActivity entry = enter(resp);
        // The login completes asynchronously, and a push code recorded for this userId shows that
        // the backend call has finished.
        Phone.await(() -> backend.server.pushCode(userId) != null);
        assertTrue(entry.isFinishing());
        // The JPush registration ID is what gets stored as the user's push code.
        assertEquals(JPushInterface.getRegistrationID(app), backend.server.pushCode(userId));
        JSONObject profile = JSON.parseObject(PreferencesUtil.getAppProfile());
        assertEquals(userId, profile.getString("userId"));
        // The avatar from the saved profile is also copied into a separate "current_avatar" entry.
        assertEquals(profile.getString("avatar"), PreferencesUtil.getCustomAppProfile("current_avatar"));

        login.resume();
        assertEquals(BottomBarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.get().isFinishing());
        // After moving on to the tabs, the IS_WX_RELOAD flag is left cleared.
        assertFalse(PreferencesUtil.getAppFlag("IS_WX_RELOAD"));
    }

    private static WXEntryActivity enter(SendAuth.Resp resp) {
        return Robolectric.buildActivity(WXEntryActivity.class, Phone.fromWeChat(WXEntryActivity.class, resp)).setup().get();
    }

    @Test
    public void answerWithoutCodeFailsTheLogin() throws Exception {
        // An empty SendAuth.Resp carries no code, and this path needs no installed WeChat.
        WXEntryActivity entry = enter(new SendAuth.Resp());
        Phone.await(entry::isFinishing);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // No profile is saved and the reload flag stays clear.
        assertNull(PreferencesUtil.getAppProfile());
        assertFalse(PreferencesUtil.getAppFlag("IS_WX_RELOAD"));
    }

    @Test
    public void appRegisterRegistersTheAppIdWhenWeChatAsks() throws Exception {
        Phone.installWeChat();
        // WeChat's refresh broadcast is answered with a register broadcast that carries the app
        // id. Idling the looper delivers the refresh broadcast so that the reply gets sent.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(getMainLooper()).idle();
        boolean registered = false;
        // Every broadcast sent so far is scanned, and one matching pair of action and content is
        // enough.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())
                    && "weixin://registerapp?appid=YOUR_WECHAT_APP_ID".equals(sent.getStringExtra("_mmessage_content"));
        }
        assertTrue(registered);
    }
}
