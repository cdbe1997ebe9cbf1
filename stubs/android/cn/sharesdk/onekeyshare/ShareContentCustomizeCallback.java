/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare, social share service): lets the app fill
 * in the parameters for each platform before sharing.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
