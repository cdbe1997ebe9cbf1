/*
 * Opens the one-key share dialog for a title, text, image and link, and shapes what each platform
 * receives. The four values go into static fields that the customize callback reads later, when
 * the user picks a platform, so a new call overwrites what a pending callback will send. After
 * showing the dialog it sets the shared app flag, which WXEntryActivity checks so it can close
 * itself when WeChat returns from a share.
 */
package com.renvafen.zanzuanshi.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

/**
 * 社会化分享
 */
public final class ShareSdkUtil {
    private static String shareTitle = null;
    private static String shareDesc = null;
    private static String shareImgUrl = null;
    private static String shareUrl = null;

    public static void showShare(final Context context, String title, String desc, String imgUrl, String url) {
        shareTitle = title;
        shareDesc = desc;
        shareImgUrl = imgUrl;
        if(url != null) {
            // A link into the app's local assets is rewritten onto a web host so it can be opened
            // outside the app; other links pass through unchanged.
            shareUrl = url.replace("file:///android_asset/", "http://share.example/");
        } else {
            shareUrl = null;
        }

        //取消动画
        FastLoader.stopLoading();
        // The SDK is initialised before the dialog object is built and shown.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //授权时不使用sso
        oks.disableSSOWhenAuthorize();

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Sina Weibo gets the link appended to the text, so text Hi with link u gives Hi
                // u, and it is always sent as a web page.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    if(shareTitle != null) {
                        paramsToShare.setTitle(shareTitle);
                    }
                    if(shareDesc != null) {
                        paramsToShare.setText(shareUrl != null ? shareDesc + " " + shareUrl : shareDesc);
                    }
                    if(shareImgUrl != null) {
                        paramsToShare.setImageUrl(shareImgUrl);
                    }
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                } else {
                    if(shareTitle != null) {
                        paramsToShare.setTitle(shareTitle);
                    }
                    if(shareDesc != null) {
                        paramsToShare.setText(shareDesc);
                    }
                    // On other platforms a link makes a web page share, with the image as its
                    // picture if one is present.
                    if(shareUrl != null) {
                        LogUtil.d("setShareContentCustomizeCallback", "3");
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        paramsToShare.setUrl(shareUrl);
                        if(shareImgUrl != null) {
                            paramsToShare.setImageUrl(shareImgUrl);
                        }
                    }
                    // An image without a link makes an image-only share; with neither, no share
                    // type is set here.
                    if(shareImgUrl != null && shareUrl == null) {
                        LogUtil.d("setShareContentCustomizeCallback", "4");
                        paramsToShare.setShareType(Platform.SHARE_IMAGE);
                        paramsToShare.setImageUrl(shareImgUrl);
                    }
                }
            }
        });
        oks.show(context);

        PreferencesUtil.setAppFlag("shared", true);
    }
}
