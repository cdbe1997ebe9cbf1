/*
 * Called with the WebView and the URL it was about to open; loading that URL is left to the
 * implementer.
 */
package com.zenvotix.appcross.webview;

import android.webkit.WebView;

/**
 * 页面跳转时回调将要跳转的URL，由监听者决定如何处理
 */
public interface ILoadUrlListener {
    void onUrl(WebView webView, String url);
}
