/*
 * Robolectric tests cover the app's startup path: the application's service setup and offline
 * warning, the first-run guide pager, the splash countdown and its skip button, and the splash
 * picture fetched from the backend. Each test first seeds preferences, namely the "installed_app"
 * flag and optionally a stored profile, and then builds the splash. It then reads which activity
 * was started next and with which "url" extra. Tests that depend on real timers or network replies
 * go through await, which idles the main looper in a bounded loop, and the @After hook stops any
 * countdown still running.
 */
package com.renvafen.zanzuanshi.activities.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.joanzapata.iconify.Iconify;
import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.ZzsApp;
import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.zenvotix.appcross.application.App;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zxy.recovery.core.Recovery;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAndGuideTest {
    @Rule public final Backend backend = new Backend();
    /**
     * Set by every call to splash(), so after a second call these refer to the newest splash only.
     */
    private StartViewActivity splash;
    private ActivityController<StartViewActivity> controller;
    /**
     * Countdown labels in the order the skip button displayed them; cleared at each splash() call
     * so earlier splashes do not leak into the list.
     */
    private final List<String> labels = new ArrayList<>();

    @After
    public void stopCountdown() {
        // Clicking skip finishes the splash, which ends its pending countdown before the next test
        // runs; a splash that was never built or has already finished is left alone.
        if (splash != null && !splash.isFinishing()) skipButton().performClick();
    }

    /** Starts the splash, noting each label the countdown shows (ticks run only when the looper idles). */
    private StartViewActivity splash() {
        // Only create() runs here, so the watcher is attached before start and resume. The timer
        // test expects the 5s label first, and that label would be missed if the watcher were
        // added after a full setup().
        ActivityController<StartViewActivity> c = controller = Robolectric.buildActivity(StartViewActivity.class).create();
        splash = c.get();
        labels.clear();
        skipButton().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int d) { }
            public void onTextChanged(CharSequence s, int a, int b, int d) { labels.add(s.toString()); }
            public void afterTextChanged(Editable e) { }
        });
        // postCreate gets null because there is no saved state to restore.
        c.start().postCreate(null).resume().visible();
        return splash;
    }

    private TextView skipButton() {
        return splash.findViewById(R.id.tv_stop_start_view);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so a second call on the
     * same activity sees the following start. Fails when nothing was started or when the component
     * is another class.
     */
    private static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Idles the main looper until the condition holds (bounded), for real timers and the network. */
    private interface Cond { boolean ok(); }
    /**
     * With 20 ms sleeps, a 9000 ms limit gives roughly 450 rounds. The final assertTrue checks
     * once more, so a condition met on the last idle still passes. Idling runs the work that
     * timers and network threads posted to the main looper.
     */
    private static void await(long ms, Cond c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !c.ok() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", c.ok());
    }

    @Test
    public void appStartSetsUpServicesAndWarnsWhenOffline() {
        ZzsApp app = (ZzsApp) RuntimeEnvironment.getApplication();
        assertSame(app, App.getApp());
        // The network is reported available in the default environment; the offline case is set up
        // explicitly further down.
        assertTrue(app.getNetworkStatus());
        assertNotNull(Iconify.findIconForKey("fa-heart"));
        assertNotNull(Iconify.findIconForKey("icon-shop"));
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // a crash brings the user back to the splash
        Robolectric.buildActivity(StartScrollActivity.class).setup();
        // Thrown into the Recovery handler while an activity is open.
        Recovery.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        List<String> started = new ArrayList<>();
        // Drains every intent the application started, since other activities may be queued ahead
        // of the splash; only membership is asserted.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(StartViewActivity.class.getName()));

        // A null active network is how the shadow models being offline, and calling onCreate again
        // makes the app read the status anew.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.onCreate();
        assertFalse(app.getNetworkStatus());
        assertEquals("网络中断,请检查网络连接...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunShowsGuideWhoseLastPictureOpensLogin() {
        // Without the installed flag the splash finishes straight away and starts the guide
        // instead of counting down.
        Activity first = Robolectric.buildActivity(StartViewActivity.class).setup().get();
        assertTrue(first.isFinishing());
        StartScrollActivity guide = Robolectric.buildActivity(StartScrollActivity.class, next(first, StartScrollActivity.class)).setup().get();
        // The banner is the content view's first child, which is why it is cast without looking it
        // up by id.
        ConvenientBanner<?> banner = (ConvenientBanner<?>) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = banner.getViewPager();
        assertEquals(4, pager.getAdapter().getCount());
        int[] pictures = {R.mipmap.start_1, R.mipmap.start_2, R.mipmap.start_3, R.mipmap.start_4};
        for (int p = 0; p < 4; p++) {
            banner.setcurrentitem(p);
            shadowOf(getMainLooper()).idle();
            ImageView page = null;
            // The ViewPager keeps neighbouring pages as children too, so the shown page is found
            // by the resource its drawable came from rather than by child index.
            for (int c = 0; c < pager.getChildCount(); c++) {
                ImageView v = (ImageView) pager.getChildAt(c);
                if (shadowOf(v.getDrawable()).getCreatedFromResId() == pictures[p]) page = v;
            }
            assertNotNull("picture " + p, page);
            page.performClick();
            // Clicks on the first three pictures start nothing and leave the flag unset; only the
            // fourth click, checked after the loop, opens login and marks the app installed.
            if (p < 3) {
                assertNull(shadowOf(guide).getNextStartedActivity());
                assertFalse(PreferencesUtil.getAppFlag("installed_app"));
            }
        }
        assertEquals("login.html", next(guide, DiamondWebActivity.class).getStringExtra("url"));
        assertTrue(PreferencesUtil.getAppFlag("installed_app"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void countdownOnTimerLeadsToLogin() throws Exception {
        PreferencesUtil.setAppFlag("installed_app", true);
        splash();
        // The countdown runs on real time: six labels about a second apart need about 6 s, so 9 s
        // leaves slack.
        await(9000, new Cond() { public boolean ok() { return splash.isFinishing(); } });
        // The exact list also proves no label was skipped or shown twice.
        assertEquals(Arrays.asList("跳过\n5s", "跳过\n4s", "跳过\n3s", "跳过\n2s", "跳过\n1s", "跳过\n0s"), labels);
        assertEquals("login.html", next(splash, DiamondWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void countdownLeadsToTabsWithStoredProfile() throws Exception {
        PreferencesUtil.setAppFlag("installed_app", true);
        // With a stored profile the end of the countdown leads to the tab screen instead of login.
        PreferencesUtil.saveAppProfile("{\"id\":\"1\"}");
        splash();
        await(9000, new Cond() { public boolean ok() { return splash.isFinishing(); } });
        next(splash, BottomBarActivity.class);
    }

    @Test
    public void backDuringCountdownOpensNothingLater() throws Exception {
        PreferencesUtil.setAppFlag("installed_app", true);
        // Back is pressed and the activity is torn down. Sleeping 6.5 s then outlasts the whole
        // countdown, and idling runs anything it left posted, so a start from the timer would show
        // up here.
        splash().onBackPressed();
        controller.pause().stop().destroy();
        Thread.sleep(6500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void skipLeavesAtOnce() {
        PreferencesUtil.setAppFlag("installed_app", true);
        splash();
        skipButton().performClick();
        assertTrue(splash.isFinishing());
        assertEquals("login.html", next(splash, DiamondWebActivity.class).getStringExtra("url"));
        // The profile is saved between the two splashes, so the second skip goes to the tab screen
        // while the first went to login.
        PreferencesUtil.saveAppProfile("{\"id\":\"1\"}");
        splash();
        skipButton().performClick();
        next(splash, BottomBarActivity.class);
    }

    @Test
    public void splashPictureRefreshedFromBackendShowsOnNextStart() throws Exception {
        PreferencesUtil.setAppFlag("installed_app", true);
        // Opening the login page is what leads to the splash picture being downloaded and its path
        // stored under "start_image_path".
        Intent login = new Intent(RuntimeEnvironment.getApplication(), DiamondWebActivity.class).putExtra("url", "login.html");
        Robolectric.buildActivity(DiamondWebActivity.class, login).setup();
        await(5000, new Cond() { public boolean ok() { return PreferencesUtil.getCustomAppProfile("start_image_path") != null; } });
        File file = new File(PreferencesUtil.getCustomAppProfile("start_image_path"));
        assertEquals("a_tmp_image", file.getParentFile().getName());
        assertTrue(file.length() > 0);
        splash();
        final ImageView image = splash.findViewById(R.id.img_start);
        await(5000, new Cond() { public boolean ok() {
            Drawable d = image.getDrawable();
            // start_view_bg is the default background, so any other bitmap means the downloaded
            // file was loaded on this start.
            return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.mipmap.start_view_bg; } });
    }
}
