package com.zenvotix.appcross.webview;

import android.webkit.JavascriptInterface;

/**
 * 页面JS以R.string.js_bridge为名调用的对象。
 * 注解不会被实现类继承，实现类的event方法自身也须标注@JavascriptInterface
 */
public interface IJavascriptBridge {
    /**
     * @param params 页面传来的JSON字符串
     * @return 返回给页面的数据，可为null
     */
    @JavascriptInterface
    String event(String params);
}
