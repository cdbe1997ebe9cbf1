/*
 * Robolectric tests for the splash StartViewActivity and the four-page guide StartScrollActivity.
 * The "first_install_app" flag and a stored profile decide where the splash leads. With the flag
 * false it opens the guide; otherwise a five-second countdown opens login, or the tabs if a
 * profile is stored. The guide sets the flag when its last page is tapped. next() asserts the
 * class of the next started intent and returns that intent for further checks.
 */
package com.renvafen.zanzuanshi.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renvafen.zanzuanshi.R;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The other version of the splash and guide (activities.StartViewActivity / StartScrollActivity). */
@RunWith(RobolectricTestRunner.class)
public class OtherSplashAndGuideTest {

    private static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The flag and profile must be written before setup(), because the splash chooses its route
     * while starting.
     */
    private static StartViewActivity splash(boolean installed, String profile) {
        PreferencesUtil.setAppFlag("first_install_app", installed);
        if (profile != null) PreferencesUtil.saveAppProfile(profile);
        return Robolectric.buildActivity(StartViewActivity.class).setup().get();
    }

    @Test
    public void guideDotsFollowPageAndLastPageOpensLogin() {
        StartScrollActivity guide = Robolectric.buildActivity(StartScrollActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.start_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] dots = {R.id.dot_01, R.id.dot_02, R.id.dot_03, R.id.dot_04};
        // Visiting pages out of order (2, 3, 0) shows that the focused dot follows the current
        // page rather than simply advancing.
        for (int p : new int[]{2, 3, 0}) {
            pager.setCurrentItem(p);
            for (int d = 0; d < 4; d++) {
                assertEquals("page " + p + " dot " + d, d == p ? R.drawable.dot_focused : R.drawable.dot_normal,
                        shadowOf(guide.findViewById(dots[d]).getBackground()).getCreatedFromResId());
            }
        }
        // Reaching the last page alone starts nothing; only tapping page_4 sets the flag and opens
        // login.
        pager.setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide.findViewById(R.id.page_4).performClick();
        assertTrue(PreferencesUtil.getAppFlag("first_install_app"));
        assertEquals("login.html", next(guide, DiamondWebActivity.class).getStringExtra("url"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void firstRunOpensThisGuide() {
        StartViewActivity s = splash(false, null);
        next(s, StartScrollActivity.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void countsDownThenOpensLoginAfterFiveSeconds() throws Exception {
        PreferencesUtil.setAppFlag("first_install_app", true);
        // Only create() runs here, so the text watcher is attached before the later lifecycle
        // steps start the countdown.
        ActivityController<StartViewActivity> c = Robolectric.buildActivity(StartViewActivity.class).create();
        StartViewActivity s = c.get();
        final List<String> labels = new ArrayList<>();
        ((TextView) s.findViewById(R.id.tv_stop_start_view)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int d) { }
            public void onTextChanged(CharSequence t, int a, int b, int d) { labels.add(t.toString()); }
            public void afterTextChanged(Editable e) { }
        });
        c.start().postCreate(null).resume().visible();
        // Polls at most 250 rounds of 20 ms, about five real seconds, until the first two label
        // changes have been seen.
        for (int t = 0; t < 250 && labels.size() < 2; t++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The labels carry the remaining seconds, 5 then 4.
        assertEquals(Arrays.asList("跳过\n5s", "跳过\n4s"), labels.subList(0, 2));
        // Idle time adds up: 4900 ms starts nothing, and 100 ms more reaches five seconds and
        // opens login.html.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(s).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("login.html", next(s, DiamondWebActivity.class).getStringExtra("url"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void storedProfileLeadsToTabs() {
        StartViewActivity s = splash(true, "{\"id\":\"1\"}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        next(s, BottomBarActivity.class);
    }

    @Test
    public void skipOpensLoginOnceAndStopsTheCountdown() {
        StartViewActivity s = splash(true, null);
        s.findViewById(R.id.tv_stop_start_view).performClick();
        assertTrue(s.isFinishing());
        assertEquals("login.html", next(s, DiamondWebActivity.class).getStringExtra("url"));
        // Six more seconds pass without a second intent, so skipping also cancels the pending
        // countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
