/*
 * Opens a plain AppCompatActivity alongside several app screens through DeviceReceiver.open. It
 * then saves a logged-in profile and a current URL and presses back twice on BottomBarActivity.
 * The first press must leave every screen open, and the second closes the web, banner and tab
 * screens. The plain AppCompatActivity serves as the control that must still be running at the
 * end.
 */
package com.zenvotix.appcross.application;

import android.app.Activity;
import android.content.*;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.DeviceReceiver;
import com.renvafen.zanzuanshi.activities.*;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Components.exitApp: the exit broadcast finishes every open BaseActivity, and only those. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceReceiver.class)
public class ExitAppTest {
    @Rule public final Backend backend = new Backend();
    /**
     * Every screen gets a "url" extra, which is null for the plain activity.
     */
    private static Activity open(Class<? extends Activity> cls, String url) {
        return DeviceReceiver.open(cls, new Intent().putExtra("url", url));
    }

    @Test
    public void backTwiceOnTheTabsClosesEveryAppScreen() {
        Activity plain = open(AppCompatActivity.class, null);
        Activity web = open(DiamondWebActivity.class, "detail.html");
        Activity banner = open(BannerActivity.class, "http://wx.example/banner.html");
        // Both values are saved before the tabs open, so they are in place when BottomBarActivity
        // starts.
        PreferencesUtil.saveAppProfile("{\"userId\":\"7\"}");
        PreferencesUtil.addCustomAppProfile("current_url", "index.html");
        Activity tabs = open(BottomBarActivity.class, "index.html");
        // The check runs before each press, so after the first press nothing may have finished
        // yet. The looper is idled after each press so that whatever the press posted, including
        // the exit broadcast, is delivered.
        for (int i = 0; i < 2; i++) {
            assertFalse(tabs.isFinishing() || web.isFinishing() || banner.isFinishing());
            tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(tabs.isFinishing() && web.isFinishing() && banner.isFinishing());
        assertFalse(plain.isFinishing());
    }
}
