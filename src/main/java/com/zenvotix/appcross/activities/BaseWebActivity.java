/*
 * Activity base that owns one WebView, creates it lazily through the subclass hook setWebView,
 * configures it and loads URLs into it. loadPage must run before handleJs or getWebView return
 * anything useful: it marks the view available, builds and configures it, calls the before-load
 * listener, then loads the URL. The activity registers itself as the page's JavaScript bridge
 * object, so its annotated IJavascriptBridge methods can be called from script. Lifecycle
 * callbacks forward pause, resume and destroy to the WebView and clear the availability flag when
 * it is destroyed.
 */
package com.zenvotix.appcross.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvotix.appcross.R;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.webview.BaseWebChromeClient;
import com.zenvotix.appcross.webview.BaseWebViewClient;
import com.zenvotix.appcross.webview.IJavascriptBridge;

/**
 * WebView基类，可由此类继承WebView加载网页，JS通过IJavascriptBridge接口与Java交互
 */
public abstract class BaseWebActivity extends BaseActivity implements IJavascriptBridge {

    // WebView实例
    private WebView mWebView = null;
    // WebView是否可用的标志
    private boolean mIsWebViewAvailable = false;
    // 将要执行的JS代码
    private String mScript = null;
    // JS交互数据回调接口实例
    private ValueCallback<String> mValueCallback = null;
    // 基本页面交互客户端实例
    private BaseWebViewClient mBaseWebViewClient = null;
    // 加载网页前回调接口实例
    private ActivityCallbacks.IBeforeLoadListener mIBeforeLoadListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取WebView实例
     *
     * @return WebView实例
     */
    public WebView getWebView() {
        // Returns null before the first loadPage and after onDestroy, even while mWebView still
        // holds an object.
        return mIsWebViewAvailable ? mWebView : null;
    }

    /**
     * 获取BaseWebViewClient实例
     *
     * @return BaseWebViewClient实例
     */
    public BaseWebViewClient getBaseWebViewClient() {
        return mBaseWebViewClient;
    }

    /**
     * WebView加载页面之前回调
     *
     * @param iBeforeLoadListener 回调监听器
     */
    public void setIBeforeLoadListener(ActivityCallbacks.IBeforeLoadListener iBeforeLoadListener) {
        mIBeforeLoadListener = iBeforeLoadListener;
    }

    /**
     * JS交互
     *
     * @param script        将要执行的JS代码
     * @param valueCallback 执行结果回调
     */
    public void handleJs(final String script, final ValueCallback<String> valueCallback) {
        // Both fields only record the most recent call; execution uses the final parameters
        // captured below.
        mScript = script;
        mValueCallback = valueCallback;
        // The runnable keeps its own script and callback, so a second call before it runs loses neither.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(script, valueCallback);
                } else {
                    // Before KitKat, evaluateJavascript does not exist, so the script runs through
                    // a javascript: URL and the value callback is never invoked.
                    mWebView.loadUrl("javascript:" + script);
                }
            }
        });
    }

    /**
     * 无返回数据的回调
     *
     * @param script 将要执行的JS代码
     */
    public void handleJs(String script) {
        handleJs(script, null);
    }

    /**
     * 配置WebView，关于具体配置建议阅读官方文档
     *
     * @param webView 需要被配置的WebView实例
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void initWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enables remote debugging of page content for every WebView in the process, not just
            // this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setDrawingCacheEnabled(true);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // such as text selection never starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // 设置页面交互基本客户端
        mBaseWebViewClient = new BaseWebViewClient();
        // The client is stored so getBaseWebViewClient can return it; each loadPage call replaces
        // it with a new instance.
        webView.setWebViewClient(mBaseWebViewClient);
        // 设置页面交互功能拓展客户端
        webView.setWebChromeClient(new BaseWebChromeClient());
        // 设置JS与Java，或Java与JS的交互接口
        webView.addJavascriptInterface(this, getString(R.string.js_bridge));
        WebSettings webSettings = webView.getSettings();
        String ua = WebSettings.getDefaultUserAgent(this);
        // The custom suffix is appended to the platform default, so servers see the normal WebView
        // agent plus this marker.
        webSettings.setUserAgentString(ua + getString(R.string.custom_user_agent));
        // 支持使用JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        // 不保存表单数据
        webSettings.setSaveFormData(false);
        // 不保存密码
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        // 禁用缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        // 不允许文件URL中的脚本读取其它文件及跨域资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 支持缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置缓存的路径
        FileUtil.createDir("app_web_cache/app_cache");
        webSettings.setAppCachePath(FileUtil.WEB_CACHE_DIR + "app_cache/");
        // 设置WebView缓存的大小
        webSettings.setAppCacheMaxSize(100 * 1024 * 1024);
        FileUtil.createDir("app_web_cache/database_cache");
        webSettings.setDatabasePath(FileUtil.WEB_CACHE_DIR + "database_cache/");
    }

    /**
     * 在WebView中加载URL
     *
     * @param url 将要载入页面的URL
     */
    public void loadPage(String url) {
        // The flag is set before anything else so the before-load listener can already get the
        // view from getWebView; WebActivity uses this to call setContentView with it.
        mIsWebViewAvailable = true;
        if (mWebView == null) {
            mWebView = setWebView();
        }
        // Configuration runs on every call, not only when the view is first created, so settings
        // and clients are applied again for each load.
        initWebView(mWebView);
        // 在当前Activity中开始加载网页
        if (mIBeforeLoadListener != null) {
            mIBeforeLoadListener.onLoadBefore();
        }
        // 加载指定URL地址
        mWebView.loadUrl(url);
    }

    /**
     * 在WebView中加载项目指定目录下的HTML
     *
     * @param url 将要加载的URL地址
     */
    public void loadLocalPage(String url) {
        // Prefixes the relative path with the assets base from resources; for example,
        // "index.html" is loaded as that prefix followed by "index.html".
        loadPage(getString(R.string.assets_path) + url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Forwarding the lifecycle lets the WebView resume the work that onPause stopped.
            mWebView.onResume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Stops any running loader animation when the activity returns to the foreground.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FastLoader.stopLoading();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before destroy so that getWebView returns null from here on and callers do not
        // reach a destroyed view.
        mIsWebViewAvailable = false;
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mScript != null) {
            mScript = null;
        }
        if (mValueCallback != null) {
            mValueCallback = null;
        }
    }

    /**
     * 由子类继承实现，WebView实例的创建
     *
     * @return WebView实例
     */
    protected abstract WebView setWebView();

}
