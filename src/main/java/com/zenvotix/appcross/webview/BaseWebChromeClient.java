/*
 * Sends every console message from the page to the debug log, together with its source and line
 * number.
 */
package com.zenvotix.appcross.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.zenvotix.appcross.util.log.LogUtil;

/**
 * 页面交互功能拓展客户端：把页面的控制台输出写入日志
 */
public class BaseWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.d("WEB_CONSOLE", consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled, so WebView does not log it again by its
        // default route.
        return true;
    }
}
