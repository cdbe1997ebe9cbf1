package com.zenvotix.appcross.application;

import android.app.Activity;
import android.content.*;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.activities.*;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Components.exitApp: the exit broadcast finishes every open BaseActivity, and only those. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExitAppTest.OwnerReceiver.class)
public class ExitAppTest {
    @Rule public final Backend backend = new Backend();
    private static final Map<BroadcastReceiver, Activity> OWNER = new HashMap<>();

    /** As on a device, a receiver gets the activity that registered it (Robolectric passes a ContextImpl). */
    @Implements(BroadcastReceiver.class)
    public static class OwnerReceiver extends ShadowBroadcastReceiver {
        @RealObject private BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            super.onReceive(OWNER.containsKey(real) ? OWNER.get(real) : context, intent, abort);
        }
    }

    private static Activity open(Class<? extends Activity> cls, String url) {
        Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("url", url)).setup().get();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (!OWNER.containsKey(w.broadcastReceiver)) OWNER.put(w.broadcastReceiver, a);
        }
        return a;
    }

    @Test
    public void backTwiceOnTheTabsClosesEveryAppScreen() {
        Activity plain = open(AppCompatActivity.class, null);
        Activity web = open(DiamondWebActivity.class, "detail.html");
        Activity banner = open(BannerActivity.class, "http://wx.example/banner.html");
        PreferencesUtil.saveAppProfile("{\"userId\":\"7\"}");
        PreferencesUtil.addCustomAppProfile("current_url", "index.html");
        Activity tabs = open(BottomBarActivity.class, "index.html");
        for (int i = 0; i < 2; i++) {
            assertFalse(tabs.isFinishing() || web.isFinishing() || banner.isFinishing());
            tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(tabs.isFinishing() && web.isFinishing() && banner.isFinishing());
        assertFalse(plain.isFinishing());
    }
}
