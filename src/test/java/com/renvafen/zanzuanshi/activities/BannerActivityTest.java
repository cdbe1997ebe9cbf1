/*
 * Robolectric tests drive BannerActivity through its WebView client. Each test opens the activity
 * on a banner URL, then passes URLs to shouldOverrideUrlLoading the way a page navigation would.
 * It then checks what the WebView loaded, whether the toolbar is visible, whether the activity is
 * finishing, and the "home" app flag. A bridge link carries its target percent-encoded after
 * "url=": a target on another host loads in place with the toolbar hidden, while the app's own
 * host closes the banner and sets the flag instead.
 */
package com.renvafen.zanzuanshi.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renvafen.zanzuanshi.R;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    /**
     * Prefix of a redirect link; the real destination follows it percent-encoded, so the tests
     * append encoded targets to it.
     */
    private static final String BRIDGE = "http://mp.weixinbridge.com/mp/wapredirect?url=";

    /**
     * setup() runs the full create/start/resume sequence, so the WebView has already loaded the
     * "url" extra before any assertion reads getLastLoadedUrl.
     */
    private static BannerActivity open() {
        return Robolectric.buildActivity(BannerActivity.class,
                new Intent().putExtra("url", "http://wx.example/banner/5.html")).setup().get();
    }

    /** the page navigates to url: the WebView hands it to its client */
    private static boolean navigate(BannerActivity a, String url) {
        WebView w = a.getWebView();
        // Robolectric's WebView never navigates by itself, so calling the client directly stands
        // in for a click; true means the client took over the URL.
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    @Test
    public void loadsBelowToolbarAndBackArrowCloses() {
        BannerActivity a = open();
        WebView w = a.getWebView();
        assertEquals("http://wx.example/banner/5.html", shadowOf(w).getLastLoadedUrl());
        assertEquals(a.findViewById(R.id.web_container), w.getParent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tool_bar).getVisibility());
        // a link in the banner page loads in place
        assertTrue(navigate(a, "http://wx.example/banner/6.html"));
        assertEquals("http://wx.example/banner/6.html", shadowOf(w).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.img_arrow_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void weixinBridgeLoadsItsTarget() {
        BannerActivity a = open();
        // %3A, %2F, %3F, %26 and %3D decode to ":", "/", "?", "&" and "=", so the loaded target
        // keeps its query id=3&s=1 intact.
        assertTrue(navigate(a, BRIDGE + "http%3A%2F%2Fwx.example%2Fring.html%3Fid%3D3%26s%3D1"));
        assertEquals("http://wx.example/ring.html?id=3&s=1", shadowOf(a.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.tool_bar).getVisibility());
        assertFalse(a.isFinishing());
        assertFalse(PreferencesUtil.getAppFlag("home"));
    }

    @Test
    public void weixinBridgeToTheAppClosesIt() {
        BannerActivity a = open();
        // The target host here is the app's own, so nothing new is loaded: the check at 67 still
        // sees the first banner page.
        navigate(a, BRIDGE + "http%3A%2F%2Fwx.app-host.example");
        assertTrue(a.isFinishing());
        assertTrue(PreferencesUtil.getAppFlag("home"));
        assertEquals("http://wx.example/banner/5.html", shadowOf(a.getWebView()).getLastLoadedUrl());
    }
}
