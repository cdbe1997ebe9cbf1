/*
 * Drives DiamondWebActivity's page events end to end. Each test opens the activity on a page,
 * sends JSON events through the JavaScript bridge or event(), and checks the screen started, the
 * saved preferences, the share made or the backend request. The Backend rule supplies the server
 * that push codes, uploads and voice info reach, and the static helpers are reused by other tests.
 */
package com.renvafen.zanzuanshi;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.renvafen.zanzuanshi.activities.BannerActivity;
import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.renvafen.zanzuanshi.games.measure.MeasureActivity;
import com.renvafen.zanzuanshi.games.pager.PagerActivity;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.webview.IJavascriptBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DiamondActivityEventTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * A saved profile for user 7 with an avatar; tests save it to appear logged in.
     */
    public static final String USER = "{\"userId\":\"7\",\"avatar\":\"http://res.gemshop.example/a.png\"}";

    static DiamondWebActivity open(String url) {
        // The url extra names the page, and a relative one is loaded from the app's assets, as the
        // first test checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DiamondWebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(DiamondWebActivity.class, i).setup().get();
    }

    public static String ev(String action, String args) {
        // args is inserted unescaped, so it must already be JSON: an object, null or a quoted
        // string.
        return "{\"action\":\"" + action + "\",\"args\":" + args + "}";
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time so posted work runs. The condition is checked first, so one already met returns at
        // once.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A condition that is still false after the polls fails the test here.
        assertTrue(done.call());
    }

    /** what the share stand-in last showed for the platform, once it has the given title */
    public static Platform.ShareParams shared(String platform, String title) throws Exception {
        // Waiting on the title, not only on a share existing, keeps an earlier share to the same
        // platform from matching.
        await(() -> OnekeyShare.getLastShared(platform) != null && title.equals(OnekeyShare.getLastShared(platform).getTitle()));
        return OnekeyShare.getLastShared(platform);
    }

    static Intent next(android.app.Activity a) {
        // Takes the intent off the queue, so each started activity is seen only once;
        // peekNextStartedActivity would leave it there.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void newUserLogsInSavesProfileAndReachesTabs() throws Exception {
        DiamondWebActivity login = open("login.html");
        WebView web = login.getWebView();
        assertEquals("file:///android_asset/login.html", shadowOf(web).getLastLoadedUrl());
        // The object the page's script sees under the name android.
        IJavascriptBridge js = (IJavascriptBridge) shadowOf(web).getJavascriptInterface("android");
        js.event(ev("saveUser", USER));
        assertTrue(PreferencesUtil.getAppProfile().contains("\"userId\":\"7\""));
        assertEquals("http://res.gemshop.example/a.png", login.getCurrentAvatar());
        final String code = JPushInterface.getRegistrationID(login);
        // Both happen asynchronously: the device's push registration id must reach the backend for
        // user 7, and the HAS_POST_MSG flag must be set.
        await(() -> code.equals(backend.server.pushCode("7")) && PreferencesUtil.getAppFlag("HAS_POST_MSG"));
        js.event(ev("page", "{\"url\":\"user-home.html\"}"));
        assertEquals(BottomBarActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void eachActionReachesItsScreenOrRequest() throws Exception {
        // Saving a profile and the login flag makes the page act for a logged-in user, and the
        // granted microphone lets recording start without a prompt.
        PreferencesUtil.saveAppProfile(USER);
        PreferencesUtil.setAppFlag("login", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DiamondWebActivity a = open("shop/detail.html");
        WebView web = a.getWebView();
        a.event(ev("reload", "null"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // An absolute http page opens BannerActivity with that url. A relative page, next, opens
        // the same url in another screen and marks messages as read.
        a.event(ev("page", "{\"url\":\"http://mp.example/p\"}"));
        Intent i = next(a);
        assertEquals(BannerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://mp.example/p", i.getStringExtra("url"));
        a.event(ev("page", "{\"url\":\"user/message.html\"}"));
        assertEquals("user/message.html", next(a).getStringExtra("url"));
        assertTrue(PreferencesUtil.getAppFlag("is_read_message"));
        a.event(ev("game", "{\"name\":\"TryNecklace\"}"));
        i = next(a);
        assertEquals(PagerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("necklace", i.getStringExtra("game_type"));
        a.event(ev("measure", "null"));
        assertEquals(MeasureActivity.class.getName(), next(a).getComponent().getClassName());
        a.event(ev("upload", "{\"key\":\"avatar\"}"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PreferencesUtil.getAppFlag("avatar_reload"));
        ShadowDialog.getLatestDialog().dismiss();
        // The stored callback is application/ plus cbUrl plus ?orderId= and the orderId, which
        // gives application/payconfirm-dia.html?orderId=9.
        a.event(ev("pay", "{\"type\":\"wx\",\"orderId\":\"9\",\"cbUrl\":\"payconfirm-dia.html\",\"orderType\":\"1\"}"));
        assertEquals("application/payconfirm-dia.html?orderId=9", PreferencesUtil.getCustomAppProfile("wx_pay_callback_url"));
        // The flag is inverted: "0" sets is_top and "1" clears it.
        a.event(ev("web_top", "\"0\""));
        assertTrue(PreferencesUtil.getAppFlag("is_top"));
        a.event(ev("web_top", "\"1\""));
        assertFalse(PreferencesUtil.getAppFlag("is_top"));
        while (next(a) != null) ;
        // The queue was drained just above, so the next intent seen is the one store starts.
        a.event(ev("store", "null"));
        // store starts its intent asynchronously, and peeking waits for it without taking it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.renvafen.zanzuanshi", i.getDataString());
        // Sharing maps the asset prefix to the share host and keeps any query and fragment. The
        // title is the file name without .html, so detail and then list.
        a.event(ev("share", "{\"url\":\"file:///android_asset/shop/detail.html\"}"));
        assertEquals("http://share.example/shop/detail.html", shared("Wechat", "detail").getUrl());
        a.event(ev("share", "{\"url\":\"file:///android_asset/shop/list.html?id=2#top\"}"));
        assertEquals("http://share.example/shop/list.html?id=2#top", shared("Wechat", "list").getUrl());
        a.event(ev("recordStart", "null"));
        assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
        a.event(ev("recordStop", "null"));
        assertEquals("录音结束", ShadowToast.getTextOfLatestToast());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // login opens the login page and finishes this screen; a second login while it is
        // finishing starts nothing.
        a.event(ev("login", "null"));
        i = next(a);
        assertEquals("login.html", i.getStringExtra("url"));
        assertTrue(a.isFinishing());
        a.event(ev("login", "null"));
        assertNull(next(a));
    }

    @Test
    public void voiceRecordedOnTheSharePageIsPostedBeforeSharing() throws Exception {
        PreferencesUtil.saveAppProfile(USER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DiamondWebActivity a = open("user/share.html");
        // An empty argument starts voice recording. The second voice event, after 100 ms, ends it,
        // and the upload follows.
        a.event(ev("voice", "\"\""));
        Thread.sleep(100);
        a.event(ev("voice", "\"1\""));
        WebView web = a.getWebView();
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("appRecordSuccess"));
        assertEquals("appRecordSuccess(\"http://res.gemshop.example/upload/audio/1.mp3\")", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals((byte) 0xFF, backend.server.uploads().get("upload/audio/1.mp3")[0]);
        a.event(ev("share", "{\"url\":\"file:///android_asset/user/share.html?id=5\",\"args\":{\"userid\":\"7\",\"dreamword\":\"hi\","
                + "\"voicethumb\":\"http://res.gemshop.example/upload/voicethumb/2.jpg\",\"resourceid\":\"5\",\"voiceseconds\":\"3\"}}"));
        // Waiting for the share also means the voice info has been posted, since it is posted
        // first.
        shared("Wechat", "share");
        String info = backend.server.voiceInfos().get(0);
        // The posted info holds voicethumb with the host removed and the path of the uploaded
        // audio.
        assertTrue(info, info.contains("\"voicethumb\":\"upload/voicethumb/2.jpg\"") && info.contains("\"voicepath\":\"upload/audio/1.mp3\""));
    }

    @Test
    public void eventsWithoutDataOrUnknownDoNothing() {
        DiamondWebActivity a = open("login.html");
        // The string "null", an empty string and an unknown action are all ignored.
        a.event(ev("saveUser", "\"null\""));
        a.event(ev("saveUser", "\"\""));
        a.event(ev("dance", "{}"));
        assertNull(PreferencesUtil.getAppProfile());
        assertNull(a.getCurrentAvatar());
        assertFalse(a.isFinishing());
        while (next(a) != null) ;
        // After the queue is drained of what setup started, idling must start nothing more.
        shadowOf(getMainLooper()).idle();
        assertNull(next(a));
    }
}
