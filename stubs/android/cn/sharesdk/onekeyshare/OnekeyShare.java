/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare, social share service): no
 * share screen and nothing sent. show runs the customize callback for each platform ShareSDK offers and
 * logs the parameters that would be shared.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    private static final String TAG = "OnekeyShare";
    private static final Map<String, Platform.ShareParams> LAST_SHARED = new HashMap<>();

    private boolean mSsoWhenAuthorize = true;
    private ShareContentCustomizeCallback mCallback = null;

    public void disableSSOWhenAuthorize() {
        mSsoWhenAuthorize = false;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        for (Platform platform : ShareSDK.getPlatformList()) {
            final Platform.ShareParams params = new Platform.ShareParams();
            if (mCallback != null) {
                mCallback.onShare(platform, params);
            }
            Log.i(TAG, platform.getName() + (mSsoWhenAuthorize ? " (sso)" : " (no sso)") + ": " + params);
            synchronized (LAST_SHARED) {
                LAST_SHARED.put(platform.getName(), params);
            }
        }
    }

    /** The parameters last shown for that platform, null if none (for tests). */
    public static Platform.ShareParams getLastShared(String platformName) {
        synchronized (LAST_SHARED) {
            return LAST_SHARED.get(platformName);
        }
    }
}
