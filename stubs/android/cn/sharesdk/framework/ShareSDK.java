/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK, social share service): nothing is sent. initSDK
 * sets up the platforms that OnekeyShare offers: Sina Weibo and WeChat.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;

public final class ShareSDK {

    private static Platform[] sPlatforms = null;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        if (sPlatforms == null) {
            sPlatforms = new Platform[]{new SinaWeibo(), new Platform("Wechat")};
        }
    }

    /** The platforms set up by initSDK (none before). */
    public static synchronized Platform[] getPlatformList() {
        return sPlatforms == null ? new Platform[0] : sPlatforms.clone();
    }
}
