/*
 * Robolectric tests of DiamondWebActivity, a single-WebView screen driven by JSON events from its
 * page and by its WebView client. Screens open through DeviceReceiver, which is installed as a
 * shadow, and a Backend rule runs for each test. page() sends a "page" action and navigate()
 * passes a URL to the client. next() reduces the next started intent to "Class url", so each
 * routing rule becomes one string comparison. The tests cover how the url extra becomes the loaded
 * URL, event and URL routing, the two-press back exit, and the dialog after a LOGOUT broadcast.
 */
package com.renvafen.zanzuanshi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.DeviceReceiver;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.media.qrcode.zxing.activity.CaptureActivity;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.webview.IJavascriptBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DiamondWebActivity / WebActivity: the page it opens, the page's default events, onUrl, back key, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceReceiver.class)
public class WebScreenTest {
    @Rule public final Backend backend = new Backend();

    private static DiamondWebActivity open(Intent intent) {
        return DeviceReceiver.open(DiamondWebActivity.class, intent);
    }

    private static DiamondWebActivity open(String url) {
        return open(new Intent().putExtra("url", url));
    }

    private static String loaded(DiamondWebActivity a) {
        return shadowOf(a.getWebView()).getLastLoadedUrl();
    }

    private static void page(DiamondWebActivity a, String url) {
        a.event("{\"action\":\"page\",\"args\":{\"url\":\"" + url + "\"}}");
    }

    /** the next started activity's class and url extra, as "Class url" */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Keeps only the text after the last dot of the class name. Null means nothing was started
        // since the last read, because getNextStartedActivity consumes the intent.
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + i.getStringExtra("url");
    }

    private static void back(Activity a) {
        // Both the down and the up event are dispatched so the activity sees a complete back
        // press; idling then runs anything it posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensTheGivenPage() {
        // Bare names resolve against the asset root, full file or https URLs load unchanged, and a
        // missing extra falls back to user-home.html.
        assertEquals("file:///android_asset/login.html", loaded(open("login.html")));
        assertEquals("file:///android_asset/user/a.html", loaded(open("file:///android_asset/user/a.html")));
        assertEquals("https://wx.example/a.html", loaded(open("https://wx.example/a.html")));
        assertEquals("file:///android_asset/user-home.html", loaded(open(new Intent())));
        // A URL naming the app itself gets no WebView at all; it opens the tabs instead, with no
        // url extra.
        DiamondWebActivity tabs = open("wx.app.example");
        assertNull(tabs.getWebView());
        assertEquals("BottomBarActivity null", next(tabs));
    }

    @Test
    public void fileUrlsStayLocalAndScriptsFromTheBridgeThreadKeepTheirOrder() throws Exception {
        DiamondWebActivity a = open("login.html");
        WebSettings settings = a.getWebView().getSettings();
        // Both file-URL cross-access settings stay off even though pages load from file URLs.
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        // handleJs is called from a background thread, as the bridge would call it. Running one
        // main-looper task at a time and stopping at the first evaluated script shows that
        // "first()" ran before "second()".
        Thread bridge = new Thread(() -> { a.handleJs("first()"); a.handleJs("second()"); });
        bridge.start();
        bridge.join();
        for (int i = 0; i < 9 && shadowOf(a.getWebView()).getLastEvaluatedJavascript() == null; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals("first()", shadowOf(a.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void newUserOnTheLoginPage() {
        DiamondWebActivity a = open("login.html");
        // The page reaches the activity through the interface registered as "android"; an
        // unrecognised action returns null and does nothing.
        IJavascriptBridge js = (IJavascriptBridge) shadowOf(a.getWebView()).getJavascriptInterface("android");
        assertNull(js.event("{\"action\":\"dance\",\"args\":{}}"));
        assertNull(next(a));
        assertFalse(a.isFinishing());
        // the first page event before login opens the tabs instead, once
        page(a, "register.html");
        assertEquals("BottomBarActivity null", next(a));
        assertTrue(a.isFinishing());
        assertTrue(PreferencesUtil.getAppFlag("login"));
        page(a, "register.html");
        assertEquals("DiamondWebActivity register.html", next(a));
        page(a, "user-home.html");
        assertEquals("BottomBarActivity null", next(a));
    }

    @Test
    public void pageEventPathRules() {
        PreferencesUtil.setAppFlag("login", true);
        DiamondWebActivity a = open("user-center.html");
        // Bare names are placed under user/, and paths starting with a slash under application/;
        // already-prefixed paths are kept. play.html and shop.html#top start nothing and leave the
        // screen open.
        page(a, "message-handle.html?id=2");
        assertEquals("DiamondWebActivity user/message-handle.html?id=2", next(a));
        page(a, "/diamond-detail.html?id=7");
        assertEquals("DiamondWebActivity application/diamond-detail.html?id=7", next(a));
        page(a, "application/paystatus-dia.html");
        assertEquals("DiamondWebActivity application/paystatus-dia.html", next(a));
        page(a, "play.html");
        page(a, "shop.html#top");
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void otherDefaultEvents() {
        DiamondWebActivity a = open("login.html");
        // The loader dialog is shown directly so the hideLoader event can be seen hiding it.
        FastLoader.showLoading(a);
        Dialog loader = ShadowDialog.getLatestDialog();
        a.event("{\"action\":\"hideLoader\"}");
        assertFalse(loader.isShowing());
        a.event("{\"action\":\"wxlogin\"}");
        Intent wx = shadowOf(a).getNextStartedActivity();
        // wxlogin starts an activity in that package with scope snsapi_userinfo; qrcode then
        // starts the scanner for a result, and goBack finishes the screen.
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", wx.getStringExtra("_wxapi_sendauth_req_scope"));
        a.event("{\"action\":\"qrcode\"}");
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        a.event("{\"action\":\"goBack\"}");
        assertTrue(a.isFinishing());
    }

    /** the URL the page navigates to, handed over by the WebView client as the WebView would */
    private static boolean navigate(DiamondWebActivity a, String url) {
        WebView w = a.getWebView();
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    @Test
    public void onUrlRules() {
        DiamondWebActivity a = open("login.html");
        // From login, a local page opens in a new screen and this one closes.
        assertTrue(navigate(a, "file:///android_asset/forget_password.html"));
        assertEquals("DiamondWebActivity file:///android_asset/forget_password.html", next(a));
        assertTrue(a.isFinishing());
        a = open("user-edit.html");
        // A link to another user's home, even over http, opens the tabs with home_url and closes
        // this screen.
        navigate(a, "http://wx.example/user-home.html?otherId=9");
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals("http://wx.example/user-home.html?otherId=9", home.getStringExtra("home_url"));
        assertTrue(a.isFinishing());
        a = open("user-edit.html");
        navigate(a, "file:///android_asset/largess.html");
        assertEquals("DiamondWebActivity file:///android_asset/largess.html", next(a));
        // index.html goes to the tabs, an http activity-detail link opens its relative path, and
        // tel: starts a dial intent. None of these finish the screen or change what it shows.
        navigate(a, "file:///android_asset/index.html");
        assertEquals("BottomBarActivity file:///android_asset/index.html", next(a));
        navigate(a, "http://wx.example/activity-detail.html?id=4");
        assertEquals("DiamondWebActivity activity-detail.html?id=4", next(a));
        navigate(a, "file:///android_asset/about.html");
        assertEquals("DiamondWebActivity file:///android_asset/about.html", next(a));
        navigate(a, "tel:4000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
        assertEquals("file:///android_asset/user-edit.html", loaded(a));
        // a page no rule takes loads in place
        assertTrue(navigate(a, "https://shop.example/ring.html"));
        assertEquals("https://shop.example/ring.html", loaded(a));
        assertNull(next(a));
    }

    @Test
    public void backKey() {
        DiamondWebActivity a = open("login.html");
        // On a non-home page such as login, one back press finishes the screen.
        back(a);
        assertTrue(a.isFinishing());
        a = open("index.html");
        DiamondWebActivity other = open("detail.html");
        // index.html counts as a home page: the first press only shows the toast, and the second
        // finishes this screen and every other open one.
        back(a);
        assertEquals("再按一次退出攒钻石", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        assertTrue(other.isFinishing());
        // elsewhere, or on a home page opened with can_finish, back closes only this page
        a = open("detail.html");
        // can_finish makes play.html close on one press without touching other open screens.
        other = open(new Intent().putExtra("url", "play.html").putExtra("can_finish", true));
        back(other);
        assertTrue(other.isFinishing());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    private static AlertDialog logout(DiamondWebActivity a) {
        // Stores a profile and the login flag first, so the test can see the broadcast clear them;
        // the message extra becomes the dialog text.
        PreferencesUtil.saveAppProfile("{\"userId\":\"u1\"}");
        PreferencesUtil.setAppFlag("login", true);
        a.sendBroadcast(new Intent("LOGOUT").putExtra("message", "账号已在另一台设备登录"));
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logoutBroadcastThenLogInAgain() {
        DiamondWebActivity a = open("user-center.html");
        AlertDialog dialog = logout(a);
        assertTrue(dialog.isShowing());
        assertEquals("账号已在另一台设备登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(PreferencesUtil.getAppProfile());
        assertFalse(PreferencesUtil.getAppFlag("login"));
        assertEquals("javascript:localStorage.clear();", loaded(a));
        // The positive button opens login.html and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("DiamondWebActivity login.html", next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoutBroadcastThenExit() {
        DiamondWebActivity a = open("user-center.html");
        DiamondWebActivity other = open("detail.html");
        PreferencesUtil.setAppFlag("HAS_POST_MSG", true);
        // The negative button clears HAS_POST_MSG, starts nothing and finishes every open screen.
        logout(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(PreferencesUtil.getAppFlag("HAS_POST_MSG"));
        assertNull(next(a));
        assertTrue(a.isFinishing());
        assertTrue(other.isFinishing());
    }
}
