/*
 * Robolectric tests of BottomBarActivity, a five-tab screen where each tab holds a WebFragment. A
 * Backend rule serves unread counts, share info and push codes to the activity. start() stores the
 * test profile and launches the activity with one extra. tab() clicks a tab and drains the main
 * looper so the fragment change commits, and shown() returns the WebView of the single visible
 * fragment. Page events reach the activity through bar.event. The tests check loaded URLs, tab
 * label colours, started intents, stored flags and backend state.
 */
package com.renvafen.zanzuanshi.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.fragments.WebFragment;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static com.renvafen.zanzuanshi.DiamondActivityEventTest.USER;
import static com.renvafen.zanzuanshi.DiamondActivityEventTest.await;
import static com.renvafen.zanzuanshi.DiamondActivityEventTest.ev;
import static com.renvafen.zanzuanshi.DiamondActivityEventTest.shared;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BottomBarActivityTest {
    /**
     * A fresh rule instance per test; the badge, share and push tests set and read its server
     * field.
     */
    @Rule
    public final Backend backend = new Backend();
    private static final String ASSETS = "file:///android_asset/";
    private ActivityController<BottomBarActivity> controller;
    private BottomBarActivity bar;

    /**
     * The profile must be saved before setup() because the activity reads it while creating. The
     * controller is kept so a test can pause and resume later. The backend calls below use user
     * "7", the id these tests expect the stored profile to carry.
     */
    private BottomBarActivity start(String key, String value) {
        PreferencesUtil.saveAppProfile(USER);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra(key, value);
        controller = Robolectric.buildActivity(BottomBarActivity.class, i).setup();
        return bar = controller.get();
    }

    private WebView tab(int id) {
        bar.findViewById(id).performClick();
        // Fragment add/show/hide transactions are committed on the main looper; without idling,
        // shown() would still report the previous tab.
        shadowOf(getMainLooper()).idle();
        return shown();
    }

    private WebView shown() {
        WebView web = null;
        // assertNull inside the loop fails if two fragments are visible at once, so every call
        // also checks that switching hides the old tab.
        for (Fragment f : bar.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull(web);
                web = ((WebFragment) f).getWebView();
            }
        }
        return web;
    }

    private static String url(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private boolean back() {
        // Calls onKeyDown directly and returns its result; true means the activity consumed the
        // back press.
        return bar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void switchesEveryTabWithItsPageAndColour() {
        // A null "url" extra leaves the default start page, index.html, which is also the page the
        // fourth (shop) tab loads.
        start("url", null);
        int[] texts = {R.id.tv_text_index, R.id.tv_text_active, R.id.tv_text_home, R.id.tv_text_shop, R.id.tv_text_user};
        int[] tabs = {R.id.rl_index, R.id.rl_active, R.id.rl_home, R.id.rl_shop, R.id.rl_user};
        // pages[t] is what clicking tabs[t] loads, relative to the asset root; the first tab loads
        // play.html even though the screen starts on index.html.
        String[] pages = {"play.html", "activity-list.html", "user-home.html", "index.html", "user/user-center.html"};
        assertEquals(ASSETS + "index.html", url(shown()));
        for (int t = 0; t < 5; t++) {
            assertEquals(ASSETS + pages[t], url(tab(tabs[t])));
            for (int x = 0; x < 5; x++) {
                int colour = ((TextView) bar.findViewById(texts[x])).getCurrentTextColor();
                // Exactly one label, the selected tab's, turns red; every other label uses
                // BottomBarActivity.TEXT_COLOR.
                assertEquals(x == t ? Color.RED : Color.parseColor(BottomBarActivity.TEXT_COLOR), colour);
            }
        }
        // Five fragments after visiting all five tabs shows that each tab creates its fragment
        // once and reuses it, including the one shown at start.
        assertEquals(5, bar.getSupportFragmentManager().getFragments().size());
        while (shadowOf(bar).getNextStartedActivity() != null) ;
        // Intents started so far were drained just above, so a null here proves the unrecognised
        // "dance" action started nothing.
        bar.event(ev("dance", "null"));
        assertNull(shadowOf(bar).getNextStartedActivity());
        assertFalse(bar.isFinishing());
    }

    @Test
    public void homeTabShowsOwnOtherUsersOrQrPage() {
        // Each start() builds a new activity. The home tab loads whichever of qr_url or home_url
        // is given, and qr_url is resolved against the asset root.
        start("qr_url", "shop/detail.html?id=2");
        assertEquals(ASSETS + "shop/detail.html?id=2", url(tab(R.id.rl_home)));
        start("home_url", ASSETS + "user-home.html?otherId=4");
        assertEquals(ASSETS + "user-home.html?otherId=4", url(tab(R.id.rl_home)));
        start("url", null);
        WebView play = tab(R.id.rl_index);
        // A link to another user's home from the play tab switches to the home tab, loads that URL
        // there and turns the home label red.
        shadowOf(play).getWebViewClient().shouldOverrideUrlLoading(play, ASSETS + "user-home.html?otherId=3");
        shadowOf(getMainLooper()).idle();
        assertEquals(ASSETS + "user-home.html?otherId=3", url(shown()));
        assertEquals(Color.RED, ((TextView) bar.findViewById(R.id.tv_text_home)).getCurrentTextColor());
        tab(R.id.rl_shop);
        // Leaving the home tab and coming back reloads the user's own home page, without otherId.
        assertEquals(ASSETS + "user-home.html", url(tab(R.id.rl_home)));
    }

    @Test
    public void userCentreLinksOpenTheirOwnScreens() {
        start("url", null);
        WebView user = tab(R.id.rl_user);
        for (String page : new String[]{"user/bankcard.html", "user/about.html"}) {
            // These user-centre links do not load in the tab. Each one starts DiamondWebActivity
            // with the path relative to the asset root as its url extra.
            shadowOf(user).getWebViewClient().shouldOverrideUrlLoading(user, ASSETS + page);
            Intent i = shadowOf(bar).getNextStartedActivity();
            assertEquals(DiamondWebActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(page, i.getStringExtra("url"));
        }
    }

    @Test
    public void unreadBadgeFollowsTheBackend() throws Exception {
        // Gives user 7 three unread messages; await polls because the badge updates asynchronously
        // after the backend answers.
        backend.server.setUnreadCount("7", 3);
        start("url", null);
        final TextView badge = bar.findViewById(R.id.ct_message_count);
        await(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("3"));
        backend.server.setUnreadCount("7", 0);
        // pause().resume() triggers a fresh fetch; with the count now 0, the badge hides rather
        // than showing "0".
        controller.pause().resume();
        await(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void homeTabSharesWithTheBackendsShareInfo() throws Exception {
        start("url", null);
        tab(R.id.rl_home);
        bar.event(ev("share", "{\"url\":\"" + ASSETS + "user-home.html\"}"));
        Platform.ShareParams weibo = shared("SinaWeibo", "user-home");
        assertEquals("Shared by user 7 http://share.example/user-home.html", weibo.getText());
        assertEquals(Platform.SHARE_WEBPAGE, weibo.getShareType());
        // The same share goes to every platform as a webpage, and Wechat receives the mapped URL.
        assertEquals("http://share.example/user-home.html", OnekeyShare.getLastShared("Wechat").getUrl());
    }

    @Test
    public void backShareAndPlayPageBeforeTheirTabsExist() throws Exception {
        start("url", null);
        // Back and share already work before any tab has been clicked; the query and fragment
        // (?id=2#top) survive the URL mapping.
        back();
        bar.event(ev("share", "{\"url\":\"" + ASSETS + "shop/list.html?id=2#top\"}"));
        assertEquals("http://share.example/shop/list.html?id=2#top", shared("Wechat", "list").getUrl());
        // A page event sent before the first tab exists decides what that tab shows when it is
        // first opened: superstar.html instead of play.html.
        bar.event(ev("page", "{\"url\":\"superstar.html\"}"));
        assertEquals(ASSETS + "superstar.html", url(tab(R.id.rl_index)));
        tab(R.id.rl_home);
        bar.event(ev("share", "{\"url\":\"" + ASSETS + "shop/cart.html?id=3#top\"}"));
        assertEquals("http://share.example/shop/cart.html?id=3#top", shared("Wechat", "cart").getUrl());
    }

    @Test
    public void pushCodeIsPostedOnceAfterTheProfileArrives() throws Exception {
        start("url", null);
        // With the flag already true, the profile for user 8 posts nothing (checked at 247).
        // Clearing the flag lets user 7's profile post the registration id, after which the flag
        // is true again.
        PreferencesUtil.setAppFlag("HAS_POST_MSG", true);
        bar.handleOnGetUserProfile("{\"userId\":\"8\"}");
        PreferencesUtil.setAppFlag("HAS_POST_MSG", false);
        bar.handleOnGetUserProfile(USER);
        final String code = JPushInterface.getRegistrationID(bar);
        await(() -> code.equals(backend.server.pushCode("7")) && PreferencesUtil.getAppFlag("HAS_POST_MSG"));
        assertNull(backend.server.pushCode("8"));
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        start("url", null);
        WebView user = tab(R.id.rl_user);
        PreferencesUtil.setAppFlag("login", true);
        bar.event(ev("logout", "null"));
        assertNull(PreferencesUtil.getAppProfile());
        // Logout clears web storage by loading a javascript: URL into the open tab, then drops the
        // stored profile and login flag, starts login.html and finishes.
        assertEquals("javascript:localStorage.clear();", url(user));
        assertEquals("login.html", shadowOf(bar).getNextStartedActivity().getStringExtra("url"));
        assertFalse(PreferencesUtil.getAppFlag("login"));
        assertTrue(bar.isFinishing());
    }

    @Test
    public void panelHidesTheBarThenBackClosesIt() {
        start("url", null);
        tab(R.id.rl_home);
        View bottomBar = bar.findViewById(R.id.bottom_bar);
        bar.event(ev("openPanel", "null"));
        // openPanel hides the bottom bar and hidePanel shows it again.
        assertEquals(View.GONE, bottomBar.getVisibility());
        bar.event(ev("hidePanel", "null"));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        WebView user = tab(R.id.rl_user);
        bar.event(ev("openPanel", "null"));
        // With a panel open, back is consumed: the activity evaluates the panel-hide script in the
        // current tab and clears the "panel" flag instead of leaving.
        assertTrue(back());
        shadowOf(getMainLooper()).idle();
        assertEquals("dbui.ctrl.panel.hide();", shadowOf(user).getLastEvaluatedJavascript());
        assertFalse(PreferencesUtil.getAppFlag("panel"));
        assertFalse(bar.isFinishing());
    }

    @Test
    public void backTwiceOnAHomePageExits() {
        start("url", null);
        WebView home = tab(R.id.rl_home);
        // Reporting the page start lets the activity record the current URL as a home page, which
        // arms the two-press exit.
        shadowOf(home).getWebViewClient().onPageStarted(home, url(home), null);
        assertTrue(back());
        assertEquals("再按一次退出攒钻石", ShadowToast.getTextOfLatestToast());
        assertFalse(bar.isFinishing());
        // The second press sends the EXIT_APP_FILTER broadcast; the test reads the last broadcast
        // sent.
        assertTrue(back());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(bar.getString(R.string.EXIT_APP_FILTER), sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void barShowsTheUsersAvatar() throws Exception {
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 PNG is enough to give a decodable bitmap. Its path is stored under
            // current_avatar before start, so the bar loads it into the home icon.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferencesUtil.addCustomAppProfile("current_avatar", png.getPath());
        start("url", null);
        final ImageView avatar = bar.findViewById(R.id.img_icon_home);
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }
}
