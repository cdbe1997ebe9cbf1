/*
 * A bottom-navigation page that builds its WebView in code and gives its host methods for loading
 * pages, running scripts and following the lifecycle. A URL requested before the view exists is
 * parked in one pending slot and loaded right after creation, so loadPage can be called at any
 * time. Navigation events reach the registered IFragmentListener through onUrl, and page scripts
 * call into the host Activity when it implements IJavascriptBridge. The WebView is paused, resumed
 * and destroyed along with the fragment; after destruction getWebView returns null and handleJs
 * does nothing.
 */
package com.renvafen.zanzuanshi.fragments;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvotix.appcross.fragments.BaseFragment;
import com.zenvotix.appcross.webview.BaseWebChromeClient;
import com.zenvotix.appcross.webview.BaseWebViewClient;
import com.zenvotix.appcross.webview.IJavascriptBridge;
import com.zenvotix.appcross.webview.ILoadUrlListener;
import com.renvafen.zanzuanshi.R;

/**
 * 底部导航的一个页面，持有一个WebView；页面的JS通过宿主Activity的IJavascriptBridge与Java交互
 */
public class WebFragment extends BaseFragment implements ILoadUrlListener {

    private WebView mWebView = null;
    /**
     * Must be set before the view is created, or the onCreateViewCallback for that creation is
     * missed.
     */
    private IFragmentListener mIFragmentListener = null;
    // WebView创建之前要求加载的URL，创建后加载
    private String mPendingUrl = null;

    /**
     * 页面回调
     */
    public interface IFragmentListener {
        /**
         * WebView创建之后回调
         */
        void onCreateViewCallback();

        /**
         * Fragment onResume时回调
         */
        void onResumeCallback();

        /**
         * 页面跳转到新的URL时回调
         *
         * @param url 新的URL
         */
        void onOverrideUrl(String url);
    }

    public void setIFragmentListener(IFragmentListener iFragmentListener) {
        this.mIFragmentListener = iFragmentListener;
    }

    @Override
    protected int getLayout() {
        // 视图在handleOnCreateView中创建
        return 0;
    }

    @Override
    protected View handleOnCreateView(View rootView) {
        mWebView = new WebView(getActivity());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initWebView(mWebView);
        // The listener is notified before any pending URL loads, so it can act on the fresh
        // WebView first.
        if (mIFragmentListener != null) {
            mIFragmentListener.onCreateViewCallback();
        }
        // Only the last URL passed while the view was missing is loaded, because each earlier one
        // was overwritten in mPendingUrl.
        if (mPendingUrl != null) {
            mWebView.loadUrl(mPendingUrl);
            mPendingUrl = null;
        }
        return mWebView;
    }

    /**
     * 与BaseWebActivity相同的WebView配置，JS接口为宿主Activity
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void initWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        final BaseWebViewClient client = new BaseWebViewClient();
        // Registering this fragment routes the URL changes that the client reports into onUrl.
        client.setUrlListener(this);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new BaseWebChromeClient());
        final FragmentActivity activity = getActivity();
        // The bridge is added only when the host Activity implements IJavascriptBridge. Scripts
        // reach it under the name held in R.string.js_bridge.
        if (activity instanceof IJavascriptBridge) {
            webView.addJavascriptInterface(activity, getString(R.string.js_bridge));
        }
        final WebSettings webSettings = webView.getSettings();
        // Keeps the default user-agent text and appends the custom suffix to it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + getString(R.string.custom_user_agent));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        // File access stays on for the WebView itself. The two settings that follow stop scripts
        // in file: pages from reaching other file: URLs or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 在WebView中加载URL
     */
    public void loadPage(String url) {
        // Before the view exists the URL is only stored, and a later call overwrites it.
        if (mWebView != null) {
            mWebView.loadUrl(url);
        } else {
            mPendingUrl = url;
        }
    }

    /**
     * 加载assets目录下的页面
     */
    public void loadLocalPage(String url) {
        loadPage(getString(R.string.assets_path) + url);
    }

    /**
     * JS交互
     *
     * @param script        将要执行的JS代码
     * @param valueCallback 执行结果回调，可为null
     */
    public void handleJs(final String script, final ValueCallback<String> valueCallback) {
        // Scripts sent before the view exists or after it is destroyed are dropped, not queued the
        // way URLs are.
        if (mWebView == null) {
            return;
        }
        // Posting to the view runs the evaluation on the UI thread. The second null check covers
        // the view being destroyed between posting and running.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, valueCallback);
                }
            }
        });
    }

    /**
     * 上传结果回调给页面
     */
    public void uploadCallback(String opt, String result) {
        // opt and result are inserted verbatim as JavaScript source, so callers must pass them
        // already quoted or as literals; for example, opt 'a' with quotes and result 1 give
        // dbui.mp.uploadCallback('a',1).
        handleJs("dbui.mp.uploadCallback(" + opt + "," + result + ")", null);
    }

    @Override
    public void onUrl(WebView webView, String url) {
        if (mIFragmentListener != null) {
            mIFragmentListener.onOverrideUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed first, and the listener is told afterwards.
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mIFragmentListener != null) {
            mIFragmentListener.onResumeCallback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after destroy means every later call sees no view: loadPage only
        // stores a pending URL, and handleJs returns at once.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
