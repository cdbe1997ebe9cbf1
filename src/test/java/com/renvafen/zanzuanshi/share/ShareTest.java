/*
 * Calls ShareSdkUtil.showShare inside a Robolectric activity and reads back, for each platform,
 * the parameters OnekeyShare last recorded. The helper shared flattens those parameters into one
 * string so each platform can be compared in a single assertion. The first test also shows the
 * loader beforehand and checks that sharing hides it. It then follows the app-wide "shared" flag
 * from set to cleared once WXEntryActivity is started.
 */
package com.renvafen.zanzuanshi.share;

import android.support.v7.app.AppCompatActivity;

import com.renvafen.zanzuanshi.wxapi.WXEntryActivity;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.*;

/** ShareSdkUtil.showShare: what each platform is given, and the "shared" flag WXEntryActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Joins title, text, image URL, URL and share type with "|". Any field left unset prints as
     * "null" through string concatenation, and the expected strings rely on that.
     */
    private static String shared(String platform) {
        Platform.ShareParams p = OnekeyShare.getLastShared(platform);
        return p.getTitle() + "|" + p.getText() + "|" + p.getImageUrl() + "|" + p.getUrl() + "|" + p.getShareType();
    }

    @Test
    public void aPageSharedFromTheAppThenWeChatComesBack() {
        FastLoader.showLoading(activity);
        // The asset URL is rewritten onto the share host with its query kept. Weibo receives it
        // appended to the text, while WeChat receives it as a separate URL field.
        ShareSdkUtil.showShare(activity, "Ring", "A gift", "http://res.x.example/r.png", "file:///android_asset/shop/detail.html?id=3");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ring|A gift http://share.example/shop/detail.html?id=3|http://res.x.example/r.png|null|4", shared("SinaWeibo"));
        assertEquals("Ring|A gift|http://res.x.example/r.png|http://share.example/shop/detail.html?id=3|4", shared("Wechat"));
        // showShare leaves the flag set. Starting WXEntryActivity without a WeChat answer finishes
        // it at once and clears the flag.
        assertTrue(PreferencesUtil.getAppFlag("shared"));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertFalse(PreferencesUtil.getAppFlag("shared"));
    }

    @Test
    public void anImageSharedAfterAWebPage() {
        // With a URL but no image, both platforms get share type 4. The later image-only call
        // switches WeChat to type 2 while Weibo stays at 4, which shows each call replaces the
        // previously recorded params.
        ShareSdkUtil.showShare(activity, "Home", null, null, "http://wx.example/index.html");
        assertEquals("Home|null|null|null|4", shared("SinaWeibo"));
        assertEquals("Home|null|null|http://wx.example/index.html|4", shared("Wechat"));
        ShareSdkUtil.showShare(activity, null, null, "http://res.x.example/game.jpg", null);
        assertEquals("null|null|http://res.x.example/game.jpg|null|4", shared("SinaWeibo"));
        assertEquals("null|null|http://res.x.example/game.jpg|null|2", shared("Wechat"));
    }
}
