/*
 * Sends link navigation to an optional listener and records every page that starts loading.
 * Without a listener, shouldOverrideUrlLoading returns false and the WebView loads the link as
 * usual. Either way the URL is logged first.
 */
package com.zenvotix.appcross.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

/**
 * 基本页面交互客户端：把页面的跳转交给ILoadUrlListener，并保存当前页面URL（自定义资料键current_url）
 */
public class BaseWebViewClient extends WebViewClient {

    // 当前页面URL的保存键
    private static final String CURRENT_URL = "current_url";

    private ILoadUrlListener mILoadUrlListener = null;

    /**
     * 设置跳转监听器；设置后页面的跳转由监听器处理，WebView不再自行加载
     */
    public void setUrlListener(ILoadUrlListener iLoadUrlListener) {
        mILoadUrlListener = iLoadUrlListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("OVERRIDE_URL", url);
        if (mILoadUrlListener != null) {
            mILoadUrlListener.onUrl(view, url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Saved on every page start, so the stored value is the latest page that began loading,
        // whether or not it finished.
        PreferencesUtil.addCustomAppProfile(CURRENT_URL, url);
    }
}
