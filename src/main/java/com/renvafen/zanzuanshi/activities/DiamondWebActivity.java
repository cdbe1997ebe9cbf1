/*
 * Hosts the app's web pages in a WebActivity and adds native behaviour around them. Every URL the
 * web view client reports goes through onUrl, which loads it in place or opens a new activity or
 * the dialer, chosen by substring. A LogoutReceiver is registered in onCreate and removed in
 * onDestroy. On the LOGOUT broadcast it clears the saved profile and web localStorage, then offers
 * re-login or exit. onCreate also checks JPush registration and fetches a splash image whose local
 * path StartViewActivity loads later, and onKeyDown makes back presses on main pages follow a
 * press-twice-to-exit rule.
 */
package com.renvafen.zanzuanshi.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.zenvotix.appcross.activities.WebActivity;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.webview.BaseWebViewClient;
import com.zenvotix.appcross.webview.ILoadUrlListener;
import com.umeng.analytics.MobclickAgent;
import com.renvafen.zanzuanshi.DiamondActivityEvent;
import com.renvafen.zanzuanshi.IShareListener;
import com.renvafen.zanzuanshi.Manifest;

public class DiamondWebActivity extends WebActivity implements ILoadUrlListener {
    /**
     * Window in milliseconds within which a second back press on a main page exits the app.
     */
    private  static final int EXIT_TIME = 2000;
    private DiamondActivityEvent mDiamondActivityEvent = null;
    /**
     * Time of the last unanswered back press; 0 means no exit is pending, and because
     * currentTimeMillis is far larger than EXIT_TIME the first press always shows the toast.
     */
    private long mExitTime = 0;
    private IShareListener iShareListener = null;
    private LogoutReceiver logoutReceiver = null;
    //是否可以退出app
    private boolean canFinish = false;

    /**
     * Signs the user out as soon as the broadcast arrives, before either button is chosen, and the
     * dialog cannot be dismissed without picking one of the two buttons.
     */
    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("下线通知");
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            // 直接下线
            PreferencesUtil.removeAppProfile();
            // 同时清除localstorage
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Web view work must run on the UI thread; the null check only skips the
                    // localStorage clear, and handleWebFragment still runs.
                    if(getWebView() != null){
                        getWebView().loadUrl("javascript:localStorage.clear();");
                    }
                    handleWebFragment();
                }
            });
            // 退出登录
            PreferencesUtil.setAppFlag("login", false);

            //第一个按钮
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // 跳转到登录页面
                    Bundle bundle = new Bundle();
                    // Relative page name; the login page opens in a new activity and this one
                    // finishes so the signed-out page does not stay in the back stack.
                    bundle.putString("url", "login.html");
                    openActivity(DiamondWebActivity.class, bundle);
                    PreferencesUtil.setAppFlag("HAS_POST_MSG",false);
                    finish();
                }
            });
            // 第二个按钮
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons reset HAS_POST_MSG before leaving the screen.
                    PreferencesUtil.setAppFlag("HAS_POST_MSG",false);
                    exitApp();
                }
            });
            // 显示
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplied by the opener; when true, back on a main page skips the press-twice rule and
        // gets the default handling.
        canFinish = getIntent().getBooleanExtra("can_finish", false);
        initJPush();

        if (mDiamondActivityEvent == null) {
            mDiamondActivityEvent = new DiamondActivityEvent(this);
        }
        // isInitWebView comes from WebActivity; the URL listener is attached only when it set up a
        // web view client, so onUrl routing depends on this.
        if(isInitWebView){
            BaseWebViewClient client = getBaseWebViewClient();
            if(client != null){
                client.setUrlListener(this);
            }
        }

        logoutReceiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        // Registration here is undone by unregisterReceiver in onDestroy; the two calls must stay
        // paired.
        filter.addAction("LOGOUT");
        // 只接收持有本应用签名权限的广播（本应用的PushReceiver）
        registerReceiver(logoutReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);

        // Runs on every create; the fetched image is for a later launch's splash screen, not this
        // one.
        getDownloadPath();
    }

    /**
     * Two-step fetch: the GET response is JSON whose "result" string is the image URL, which is
     * then handed to downLoadImage.
     */
    private void getDownloadPath(){
        RestClient.builder()
                .url("http://app2.api.example/api/v1/utils/shanping")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String url = JSON.parseObject(response).getString("result");
                        downLoadImage(url);
                    }
                }).build().get();
    }

    /**
     * Saves the file in dir a_tmp_image under a name derived from the URL; the success response is
     * stored as start_image_path, which StartViewActivity passes to Glide.
     */
    private void downLoadImage(String url){
        RestClient.builder()
                .url(url)
                .name(FileUtil.getDownloadFileName(url))
                .dir("a_tmp_image")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // 保存下路径，用于加载图片
                        PreferencesUtil.addCustomAppProfile("start_image_path", response);
                    }
                }).build().download();
    }

    public IShareListener getIShareListener() {
        return iShareListener;
    }

    public void setIShareListener(IShareListener iShareListener) {
        this.iShareListener = iShareListener;
    }


    /**
     * Arguments are joined unquoted into the JavaScript call, so callers must pass valid JS
     * literals: opt "1" and result "'ok'" produce dbui.mp.uploadCallback(1,'ok').
     */
    public void uploadCallback(String opt, String result ) {
        handleJs("dbui.mp.uploadCallback("+opt+","+result+")");
    }

    /**
     * Same rule: val must already be a JS expression, so {"id":1} gives
     * dbui.auth.saveUser({"id":1});.
     */
    public void setLocalStorage(String val) {
        handleJs("dbui.auth.saveUser("+val+");");
    }

    public void handleOnGetUserProfile(String userInfo) {
    }

    /**
     * Writes the key that getCurrentAvatar reads back.
     */
    public void saveAvatarToLocal(String avatarPath){
        PreferencesUtil.addCustomAppProfile("current_avatar",avatarPath);
    }

    public String getCurrentAvatar(){
        return PreferencesUtil.getCustomAppProfile("current_avatar");
    }


    /**
     * A null or empty registration ID leads to init being called again; only a non-empty ID is
     * stored under PUSH_CODE.
     */
    private void initJPush(){
        String jPushRegistrationID  = JPushInterface.getRegistrationID(this);
        if (jPushRegistrationID == null || jPushRegistrationID.equals("")) {
            LogUtil.d("PUSH_CODE", "未获取到jPushRegistrationID");
            // 未获取到ID，再次初始化
            JPushInterface.init(this);
        } else {
            PreferencesUtil.addCustomAppProfile("PUSH_CODE", jPushRegistrationID);
            LogUtil.d("PUSH_CODE", jPushRegistrationID);
        }
    }

    /**
     * Empty here; LogoutReceiver calls it on the UI thread right after clearing localStorage, so
     * an override runs at that point.
     */
    protected void handleWebFragment(){}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Only the back key's down event gets custom handling; every other key goes to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // 退出操作
            final String currentUrl ;
            // Without a web view, the URL last saved under current_url decides the behaviour; a
            // null URL falls back to default handling.
            if(getWebView() == null){
                currentUrl = PreferencesUtil.getCustomAppProfile("current_url");
            }else {
                currentUrl = getWebView().getUrl();
            }

            if(currentUrl == null){
                isHandled = super.onKeyDown(keyCode, event);
            }else if(currentUrl.contains("login.html")){
                exitApp();
                isHandled = true;
            }else  if(( currentUrl.contains("index.html") || currentUrl.contains("activity-list.html") || currentUrl.contains("user-home.html") || currentUrl.contains("play.html") || currentUrl.contains("user-center.html")) && !canFinish){
                if ((System.currentTimeMillis() - mExitTime) > EXIT_TIME) {
                    Toast.makeText(this, "再按一次退出攒钻石", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                    isHandled = true;
                } else {
                    exitApp();
                    // Reset so a later visit starts a fresh two-press cycle.
                    if(mExitTime != 0){
                        mExitTime = 0;
                    }
                    isHandled = true;
                }
            }else {
                isHandled = super.onKeyDown(keyCode, event);
            }
        }else {
            isHandled =  super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // Runs on every resume, including returns from other activities.
        if (mDiamondActivityEvent != null) {
            mDiamondActivityEvent.checkWxLogin();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        // Runs when this stopped activity comes back: the user-edit page is reloaded after setting
        // avatar_reload, and the pay-confirm page closes this activity.
        super.onRestart();
        WebView webView = getWebView();
        if(webView != null){
            if (webView.getUrl().contains("user-edit.html")){
                PreferencesUtil.setAppFlag("avatar_reload",true);
                webView.reload();
            }else if(webView.getUrl().contains("pay-confirm.html")){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDiamondActivityEvent != null) {
            mDiamondActivityEvent = null;
        }
        unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onUrl(WebView webView, String url) {
        LogUtil.d("onUrl",url);
        if (url.contains("user-home.html?otherId=")){
            Bundle bundle = new Bundle();
            bundle.putString("home_url", url);
            openActivity(BottomBarActivity.class, bundle);
            finish();
        }else if(url.contains("forget_password.html")){
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            openActivity(DiamondWebActivity.class, bundle);
            finish();
        }else if(url.contains("largess.html")){
            // 跳转一个新的WebActivity
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            openActivity(DiamondWebActivity.class, bundle);
        }else if(url.contains("index.html")){
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("can_finish",false);
            openActivity(BottomBarActivity.class, bundle);
        }else if(url.contains("tel:")){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }else if(url.contains("file:///android_asset/")){
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            openActivity(DiamondWebActivity.class, bundle);
        }else if(url.contains("activity-detail.html?id=")){
            Bundle bundle = new Bundle();
            url = url.replace("http://wx.example/","");
            bundle.putString("url", url);
            openActivity(DiamondWebActivity.class, bundle);
        }else {
            webView.loadUrl(url);
        }
    }
}
