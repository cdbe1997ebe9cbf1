/*
 * Ready-to-use web activity that decides what URL to load, shows its WebView as the content view
 * and handles JSON commands sent by page script through the bridge method event. onCreate reads
 * the local-page flag, host and intent URL, gives subclasses beforeInit, then calls
 * handlePageAction, which registers this activity as the before-load listener so loading also sets
 * the content view. Script commands go to defaultWebEvent, which can open another instance of this
 * activity class for a new page, finish it, stop the loader, start a login or a QR scan. Listeners
 * let subclasses choose the target class, intercept the first page jump and replace the reply to
 * script.
 */
package com.zenvotix.appcross.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.R;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.util.string.StringUtil;
import com.zenvotix.appcross.wechat.WeChatUtil;

/**
 * 载入页面的基类，JS通过WebView的JS注入方式与Java交互
 * 可以继承自WebActivity 重写其中的方法定制交互与逻辑处理
 */
public class WebActivity extends BaseWebActivity implements ActivityCallbacks.IBeforeLoadListener {

    // 选择是否初始化WebView交互
    protected boolean isInitWebView = true;
    // 判断是否是本地页面标志，默认不是本地页面
    private boolean isLocalPage = false;
    // 要加载的页面域
    private String webHost = null;
    // 当前页面的URL地址
    private String mUrl = null;
    // Js方法调用回调接口实例
    private ActivityCallbacks.IWebEventListener mIWebEventListener = null;
    // 事件跳转页面回调接口
    private ISetClassCallback iSetClassCallback = null;
    // 事件前获取页面回调接口
    private ActivityCallbacks.IEventPageListener iEventPageListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏默认的ActionBar 在子类中可重写 beforeInit() 方法定制需求
        hideActionBar();
        isLocalPage = getResources().getBoolean(R.bool.is_local_page);
        webHost = getString(R.string.web_host);
        // 获取由调用WebActivity的Activity传递过来的Intent实例
        Intent intent = getIntent();
        // 获取传递过来的URL地址参数
        mUrl = intent.getStringExtra(getString(R.string.url_key));
        // 页面已加载之前的操作，供用户实现自定初始化参数
        beforeInit();
        // 子类可控制是否自动初始化WebView，默认自动初始化
        if (isInitWebView) {
            // 处理要加载的页面
            handlePageAction();
        }
    }

    /**
     * 子类重写，执行WebView加载前的操作
     */
    protected void beforeInit() {

    }

    /**
     * Called by loadPage after the availability flag is set, so getWebView returns the view rather
     * than null.
     */
    @Override
    public void onLoadBefore() {
        // 显示页面
        setContentView(getWebView());
    }

    /**
     * 获取当前页面的URL地址
     *
     * @return 页面地址
     */
    public String getCurrentUrl() {
        // Starts as the intent URL but is replaced by each "page" command, so it reflects the last
        // requested target, not necessarily the page on screen.
        return mUrl;
    }

    /**
     * 处理要加载的页面
     */
    public void handlePageAction() {
        // 在当前Activity准备加载网页后的回调
        setIBeforeLoadListener(this);
        // 若没有通过Intent获得要加载的URL参数则加载默认URL
        if (mUrl != null && !mUrl.isEmpty()) {
            // 判断是否从本地H5容器打开
            if (isLocalPage) {
                // 判断从Intent中获取的URL地址是否带了HTTP或HTTPS
                if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://") && !mUrl.equals("wx.app.example")) {
                    // 若没有则判断是否已包含android_asset路径
                    if (mUrl.contains("android_asset")) {
                        // 若已包含则直接加载页面
                        loadPage(mUrl);
                    } else {
                        // 若是本地相对URL则加载本地页面
                        loadLocalPage(mUrl);
                    }
                } else if (mUrl.equals("wx.app.example")) {
                    // 约定的伪地址，跳转到底部导航页面
                    Intent intent = new Intent();
                    // The fixed pseudo-address opens a fixed activity by class name and loads
                    // nothing in this activity.
                    intent.setClassName(this, "com.renvafen.zanzuanshi.activities.BottomBarActivity");
                    ContextCompat.startActivity(this, intent, null);
                } else {
                    // 若是完整URL则加载页面
                    loadPage(mUrl);
                }
            } else {
                // For remote containers the intent URL is used as given, with no host prefix
                // added.
                loadPage(mUrl);
                LogUtil.d("PAGE_URL", mUrl);
            }
        } else {  // 若没有通过Intent获取到要加载的URL
            // With no URL, the index path from resources is used; for example, an index of
            // "home.html" on a remote container becomes webHost + "home.html".
            String index = setIndexPage();
            // 判断是否从本地H5容器打开
            if (isLocalPage) {
                loadLocalPage(index);
            } else {
                // 若未包含主机域则加载带入远程主机域的URL
                if (!index.contains(webHost)) {
                    index = getResources().getString(R.string.web_host) + index;
                }
                // 加载远程URL
                loadPage(index);
            }
        }
    }

    /**
     * WebView实例的创建
     *
     * @return WebView实例
     */
    @Override
    protected WebView setWebView() {
        return new WebView(this);
    }

    /**
     * 设置启动URL(相对路径)
     *
     * @return 启动页面相对路径
     */
    private String setIndexPage() {
        return getResources().getString(R.string.url_index);
    }

    /**
     * 设置事件跳转Activity回调接口
     *
     * @param iSetClassCallback 点击事件跳转当前Activity
     */
    public void setIClassListener(ISetClassCallback iSetClassCallback) {
        this.iSetClassCallback = iSetClassCallback;
    }

    /**
     * 设置事件跳转页面监听器
     *
     * @param iEventPageListener 点击事件或其它事件跳转页面
     */
    public void setEventPageListener(ActivityCallbacks.IEventPageListener iEventPageListener) {
        this.iEventPageListener = iEventPageListener;
    }

    /**
     * 从H5过来的默认事件的处理
     *
     * @param params H5传递过来的JSON字符串
     */
    public String defaultWebEvent(String params) {
        // 将传递过来的JSON字符串转换成JSONObject
        JSONObject jsonObject = JSON.parseObject(params);
        // 获取要执行的动作
        String action = jsonObject.getString(getString(R.string.action_key));
        // The action string comes from a resource-named key; unknown actions match no case and
        // only the null result is returned.
        switch (action) {
            // 跳转页面
            case "page":
                LogUtil.d("PAGE_ACTION", params);
                // 获取携带的数据参数，实质上就是要跳转或加载的页面地址
                JSONObject data = jsonObject.getJSONObject(getString(R.string.data_key));
                // 获取要加载的页面URL地址
                mUrl = data.getString(getString(R.string.url_key));
                // 判断网页是否为用户首页
                if (mUrl.equals("user-home.html")) {
                    Intent intent = new Intent();
                    intent.setClassName(this, "com.renvafen.zanzuanshi.activities.BottomBarActivity");
                    ContextCompat.startActivity(this, intent, null);
                } else if (!mUrl.contains("#") && !mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                    if (mUrl.contains("message-handle.html")) {
                        mUrl = "user/" + mUrl;
                    }
                    if (mUrl.startsWith("/")) {
                        // Worked example: "/diamond-detail.html" loses its leading slash here,
                        // then gains the "application/" prefix below, and on a remote container
                        // becomes webHost + "application/diamond-detail.html".
                        mUrl = mUrl.substring(1, mUrl.length());
                    }
                    // 以下页面位于application目录下，补全路径
                    if (StringUtil.containsOne(mUrl, "customer-service.html", "diamond-detail.html", "greeting-cards.html", "luckys-detail.html",
                            "payconfirm-dia.html", "paystatus-dia.html", "paystatus-dia-detail.html") && !mUrl.contains("application")) {
                        mUrl = "application/" + mUrl;
                    }
                    Bundle bundle = new Bundle();
                    // 判断是否是本地页面
                    if (isLocalPage) {
                        // 构建携带URL地址的束
                        bundle.putString(getString(R.string.url_key), mUrl);
                    } else {
                        // 若未包含主机域则加载带入远程主机域的URL
                        if (!mUrl.contains(webHost)) {
                            mUrl = webHost + mUrl;
                        }
                        // 构建携带URL地址的束
                        bundle.putString(getString(R.string.url_key), mUrl);
                    }
                    // 若未设置登录标志且存在监听器，则触发登录事件
                    if (!PreferencesUtil.getAppFlag("login") && iEventPageListener != null) {
                        iEventPageListener.onEventPage();
                        PreferencesUtil.setAppFlag("login", true);
                    } else {
                        LogUtil.d("PAGE_ACTION", "合成后   " + mUrl);
                        // 判断跳转的页面
                        if (!mUrl.contains("superstar.html") && !mUrl.contains("play.html")) {
                            // 跳转页面
                            if (iSetClassCallback != null) {
                                openActivity(iSetClassCallback.onSetClass(), bundle);
                            } else {
                                // getClass keeps the runtime subclass, so a subclass opens new
                                // pages in its own type, and those instances read the URL from the
                                // bundle in onCreate.
                                openActivity(WebActivity.this.getClass(), bundle);
                            }
                        }
                    }
                }
                break;
            // 页面返回
            case "goBack":
                if (!isFinishing()) {
                    finish();
                }
                break;
            // 加载动画隐藏
            case "hideLoader":
                FastLoader.stopLoading();
                break;
            // 微信授权登录
            case "wxlogin":
                // 调用微信SDK中的方法
                new WeChatUtil(this).startLogin();
                break;
            case "qrcode":
                // 调用二维码扫描方法
                getQrCodeHelper().startScan();
                break;
            // 页面初始化完成
            case "onHtmlEnd":
                break;
            case "dbui.loadData.end":
                break;
            case "onPanelOpened":
                break;
        }
        // Always returns null; only a web event listener can supply a non-null reply to script.
        return null;
    }

    /**
     * 设置JS交互监听器
     *
     * @param iWebEventListener 响应JS动作回调给程序员
     */
    public void setWebEventListener(ActivityCallbacks.IWebEventListener iWebEventListener) {
        this.mIWebEventListener = iWebEventListener;
    }

    /**
     * H5的JS通过此方法与Java交互
     *
     * @param params H5的JS调用Java方法时，传递过来的JSON数据字符串
     */
    @JavascriptInterface
    @Override
    public String event(String params) {
        // Reached from page script through the bridge registered in initWebView, so it may run off
        // the UI thread.
        LogUtil.d("WEB_EVENT", params);
        // Built-in handling always runs first; a listener's return value then replaces the null
        // result, but it cannot stop the built-in action.
        String msg = defaultWebEvent(params);
        if (mIWebEventListener != null) {
            msg = mIWebEventListener.onWebEvent(params);
        }
        return msg;
    }

    /**
     * 设置点击事件跳转页面回调接口
     */
    public interface ISetClassCallback {
        /**
         * Returns the activity class opened for each page command; without a callback, the current
         * class is used.
         */
        Class<?> onSetClass();
    }

}
