package com.renvafen.zanzuanshi.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenvotix.appcross.activities.WebActivity;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.joanzapata.iconify.widget.IconTextView;
import com.owater.library.CircleTextView;
import com.umeng.analytics.MobclickAgent;
import com.renvafen.zanzuanshi.IShareListener;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.fragments.WebFragment;
import com.renvafen.zanzuanshi.share.ShareSdkUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public final class BottomBarActivity extends
        DiamondWebActivity implements
        View.OnClickListener,
        WebActivity.ISetClassCallback {

    private static final int EXIT_TIME = 2000;

    public static final String TEXT_COLOR = "#111112";
    private static final Handler HANDLER = new Handler();

    private long mExitTime = 0L;
    private static final int TAB_PLAY = 0;
    private static final int TAB_ACTIVE = 1;
    private static final int TAB_HOME = 2;
    private static final int TAB_INDEX = 3;
    private static final int TAB_USER = 4;


    private IconTextView tvIconIndex = null;
    private IconTextView tvIconActive = null;
    private IconTextView tvIconShop = null;
    private IconTextView tvIconUser = null;

    private AppCompatTextView tvTextIndex = null;
    private AppCompatTextView tvTextActive = null;
    private AppCompatTextView tvTextHome = null;
    private AppCompatTextView tvTextShop = null;
    private AppCompatTextView tvTextUser = null;

    private WebFragment indexFragment = null;
    private WebFragment activeFragment = null;
    private WebFragment homeFragment = null;
    private WebFragment shopFragment = null;
    private WebFragment userFragment = null;

    private CircleImageView imgIconHome = null;
    private CircleTextView mCtMessageCount = null;

    private String qrUrl = null;
    private String homeUrl = null;

    private String mUrl = null;

    private boolean isInOwnHomeFragment = true;

    private LinearLayoutCompat bottomBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_bar);
        hideActionBar();
        initView();
        setSelect(TAB_INDEX);
        setIClassListener(this);
        Intent intent = getIntent();
        qrUrl = intent.getStringExtra("qr_url");
        homeUrl = intent.getStringExtra("home_url");
        mUrl = intent.getStringExtra(getString(R.string.url_key));
    }

    public final void checkMessageCount() {
        RestClient.builder()
                .url("http://api.app-host.example/api/v1/message/unreadcount/" + getProfileUserId())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("checkMessageCount", response);
                        int totalMsgCount = JSON.parseObject(response)
                                .getJSONObject("result")
                                .getInteger("totalmsgcount");
                        if(totalMsgCount > 0) {
                            mCtMessageCount.setVisibility(View.VISIBLE);
                            mCtMessageCount.setText(String.valueOf(totalMsgCount));
                        } else {
                            mCtMessageCount.setVisibility(View.GONE);
                        }
                    }
                })
                .build()
                .get();
    }

    @Override
    public String defaultWebEvent(String params) {
        JSONObject jsonObject = JSON.parseObject(params);
        String action = jsonObject.getString(getString(R.string.action_key));
        final JSONObject data = jsonObject.getJSONObject(getString(R.string.data_key));

        switch (action) {
            case "page":
                final String url = data.getString(getString(R.string.url_key));
                LogUtil.d("DASOIJDOASd", url);
                if (url.contains("superstar.html") || url.contains("play.html")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (indexFragment != null) {
                                indexFragment.loadLocalPage(url);
                            } else {
                                // 玩法页尚未创建，创建后加载
                                mUrl = url;
                            }
                        }
                    });

                }
                break;
            default:
                break;
        }
        return super.defaultWebEvent(params);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        isInitWebView = false;
    }

    public WebFragment getUserFragment() {
        return userFragment;
    }

    private void hideFragment(FragmentTransaction transaction){
        if(indexFragment != null){
            transaction.hide(indexFragment);
        }
        if(activeFragment != null){
            transaction.hide(activeFragment);
        }
        if(homeFragment != null){
            transaction.hide(homeFragment);
        }
        if(shopFragment != null){
            transaction.hide(shopFragment);
        }
        if(userFragment != null){
            transaction.hide(userFragment);
        }
    }

    /**
     * 处理从getUserProfile回调的数据
     * userInfo就是回调的数据
     */
    @Override
    public void handleOnGetUserProfile(String userInfo) {
        super.handleOnGetUserProfile(userInfo);
        postLoginMessage(userInfo);
    }

    private void postLoginMessage(String userInfo) {

        if(!PreferencesUtil.getAppFlag("HAS_POST_MSG")) {
            String userId = JSON.parseObject(userInfo).getString("userId");
            String pushCode = PreferencesUtil.getCustomAppProfile("PUSH_CODE");

            RestClient.builder()
                    .url("http://api.app-host.example/api/v1/user/pushcode/" + userId + "/" + pushCode + "/Android")
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            PreferencesUtil.setAppFlag("HAS_POST_MSG", true);
                        }
                    })
                    .build()
                    .post();
        }
    }

    private void setSelect(int tab){
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragment(transaction);

        switch (tab) {
            case TAB_PLAY:
                changeColor(tvIconIndex);
                changeColor(tvTextIndex);

                if(indexFragment == null){
                    indexFragment = new WebFragment();
                    transaction.add(R.id.frame_web_container, indexFragment);
                    indexFragment.setIFragmentListener(new WebFragment.IFragmentListener() {
                        @Override
                        public void onCreateViewCallback() {
                            if(mUrl != null) {
                                indexFragment.loadLocalPage(mUrl);
                            } else {
                                indexFragment.loadLocalPage("play.html");
                            }

                        }

                        @Override
                        public void onResumeCallback() {

                        }

                        @Override
                        public void onOverrideUrl(String url) {
                            if(url.contains("user-home.html?otherId=")) {
                                resetColor();
                                setSelect(TAB_HOME);
                                homeFragment.loadPage(url);
                                isInOwnHomeFragment = false;
                            }
                        }
                    });
                }else{
                    transaction.show(indexFragment);
                }
                break;

            case TAB_ACTIVE:
                changeColor(tvIconActive);
                changeColor(tvTextActive);

                if (activeFragment == null) {
                    activeFragment = new WebFragment();
                    transaction.add(R.id.frame_web_container, activeFragment);
                    activeFragment.setIFragmentListener(new WebFragment.IFragmentListener() {
                        @Override
                        public void onCreateViewCallback() {
                                activeFragment.loadLocalPage("activity-list.html");
                        }

                        @Override
                        public void onResumeCallback() {

                        }

                        @Override
                        public void onOverrideUrl(String url) {

                        }
                    });
                } else {
                    transaction.show(activeFragment);
                }
                break;

            case TAB_HOME:
                changeColor(tvTextHome);
                if (homeFragment == null) {
                    homeFragment = new WebFragment();
                    transaction.add(R.id.frame_web_container, homeFragment);
                    homeFragment.setIFragmentListener(new WebFragment.IFragmentListener() {
                        @Override
                        public void onCreateViewCallback() {
                            if(homeUrl != null) {
                                homeFragment.loadPage(homeUrl);
                            } else if (qrUrl != null) {
                                homeFragment.loadLocalPage(qrUrl);
                            } else {
                                homeFragment.loadLocalPage(getString(R.string.url_index));
                            }

                            BottomBarActivity.this.setIShareListener(new IShareListener() {
                                @Override
                                public void onShared(JSONObject jsonObject) {
                                    String url = jsonObject.getJSONObject("args").getString("url");
                                    RestClient.builder()
                                            .url("http://api.app-host.example/api/v1/wxshare/app/" + getProfileUserId() + "?link=" + Uri.encode(url))
                                            .loader(BottomBarActivity.this)
                                            .success(new ISuccess() {
                                                @Override
                                                public void onSuccess(String response) {
                                                    JSONObject shareObj = JSON.parseObject(response).getJSONObject("result");
                                                    String title = shareObj.getString("title");
                                                    String desc = shareObj.getString("desc");
                                                    String link = shareObj.getString("link");
                                                    String image = shareObj.getString("image");

                                                    ShareSdkUtil.showShare(BottomBarActivity.this,
                                                            title, desc, image, link);
                                                }
                                            })
                                            .build()
                                            .get();
                                }
                            });
                        }

                        @Override
                        public void onResumeCallback() {
                            if(PreferencesUtil.getAppFlag("avatar_reload")) {
                                homeFragment.getWebView().reload();
                            }
                        }

                        @Override
                        public void onOverrideUrl(String url) {

                        }
                    });
                }else{
                    if(!isInOwnHomeFragment) {
                        homeFragment.loadLocalPage(getString(R.string.url_index));
                        isInOwnHomeFragment = true;
                    }
                    transaction.show(homeFragment);
                }
                break;

            case TAB_INDEX:
                changeColor(tvIconShop);
                changeColor(tvTextShop);
                if (shopFragment == null) {
                    shopFragment = new WebFragment();
                    transaction.add(R.id.frame_web_container, shopFragment);
                    shopFragment.setIFragmentListener(new WebFragment.IFragmentListener() {
                        @Override
                        public void onCreateViewCallback() {
                                shopFragment.loadLocalPage("index.html");
                        }

                        @Override
                        public void onResumeCallback() {

                        }

                        @Override
                        public void onOverrideUrl(String url) {

                        }
                    });
                } else {
                    transaction.show(shopFragment);
                }
                break;

            case TAB_USER:
                changeColor(tvIconUser);
                changeColor(tvTextUser);

                if (userFragment == null) {
                    userFragment = new WebFragment();
                    transaction.add(R.id.frame_web_container, userFragment);
                    userFragment.setIFragmentListener(new WebFragment.IFragmentListener() {
                        @Override
                        public void onCreateViewCallback() {
                                userFragment.loadLocalPage("user/user-center.html");
                        }

                        @Override
                        public void onResumeCallback() {
                            if(PreferencesUtil.getAppFlag("avatar_reload")) {
                                userFragment.getWebView().reload();
                                PreferencesUtil.setAppFlag("avatar_reload", false);
                            }
                        }

                        @Override
                        public void onOverrideUrl(String url) {
                            if(url.contains("bankcard.html")){
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url.replace("file:///android_asset/", ""));
                                openActivity(DiamondWebActivity.class, bundle);
                            } else if (url.contains("/user/about.html")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url.replace("file:///android_asset/", ""));
                                openActivity(DiamondWebActivity.class, bundle);
                            }
                        }
                    });
                } else {
                    transaction.show(userFragment);
                }
                break;

            default:
                break;
        }

        transaction.commit();
    }

    /**
     * 获取底部栏的用户头像
     */
    private void getBottomAvatar(String imgUrl) {
        if(imgUrl != null && !imgUrl.equals("")) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop();
            Glide.with(this)
                    .load(imgUrl)
                    .apply(requestOptions)
                    .into(imgIconHome);
        }
    }

    /**
     * 当activity重新显示时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBottomAvatar(getCurrentAvatar());
        if(PreferencesUtil.getAppFlag("home")) {
            resetColor();
            setSelect(TAB_HOME);
            PreferencesUtil.setAppFlag("home", false);
        }
        checkMessageCount();
    }

    private String getProfileUserId() {
        String userProfile = PreferencesUtil.getAppProfile();
        return JSON.parseObject(userProfile).getString("userId");
    }

    private void initView() {

        int permission = ActivityCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},

                        999);
            }
        }

        bottomBar = findViewById(R.id.bottom_bar);

        tvIconIndex = findViewById(R.id.tv_icon_index);
        tvIconActive = findViewById(R.id.tv_icon_active);
        tvIconShop = findViewById(R.id.tv_icon_shop);
        tvIconUser = findViewById(R.id.tv_icon_user);

        tvTextIndex = findViewById(R.id.tv_text_index);
        tvTextActive = findViewById(R.id.tv_text_active);
        tvTextHome = findViewById(R.id.tv_text_home);
        tvTextShop = findViewById(R.id.tv_text_shop);
        tvTextUser = findViewById(R.id.tv_text_user);

        mCtMessageCount = findViewById(R.id.ct_message_count);


        RelativeLayout rlIndex = findViewById(R.id.rl_index);
        RelativeLayout rlActive = findViewById(R.id.rl_active);
        RelativeLayout rlHome = findViewById(R.id.rl_home);
        RelativeLayout rlShop = findViewById(R.id.rl_shop);
        RelativeLayout rlUser = findViewById(R.id.rl_user);

        rlIndex.setOnClickListener(this);
        rlActive.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        rlShop.setOnClickListener(this);
        rlUser.setOnClickListener(this);
        imgIconHome = findViewById(R.id.img_icon_home);
    }

    private void changeColor(TextView textView) {
        textView.setTextColor(Color.RED);
    }

    /**
     * 重置所有文本的颜色
     */
    private void resetColor() {
        tvIconIndex.setTextColor(Color.parseColor(TEXT_COLOR));
        tvTextIndex.setTextColor(Color.parseColor(TEXT_COLOR));

        tvIconActive.setTextColor(Color.parseColor(TEXT_COLOR));
        tvTextActive.setTextColor(Color.parseColor(TEXT_COLOR));

        tvTextHome.setTextColor(Color.parseColor(TEXT_COLOR));

        tvIconShop.setTextColor(Color.parseColor(TEXT_COLOR));
        tvTextShop.setTextColor(Color.parseColor(TEXT_COLOR));

        tvIconUser.setTextColor(Color.parseColor(TEXT_COLOR));
        tvTextUser.setTextColor(Color.parseColor(TEXT_COLOR));
    }

    @Override
    public void onClick(View v) {

        resetColor();
        switch (v.getId()) {
            case R.id.rl_shop:
                setSelect(TAB_INDEX);
                break;
            case R.id.rl_index:
                setSelect(TAB_PLAY);
                break;
            case R.id.rl_home:
                setSelect(TAB_HOME);
                WebView webView = homeFragment.getWebView();
                if(webView != null) {
                    if(webView.getUrl().contains("otherId=")) {
                        homeFragment.loadLocalPage(getString(R.string.url_index));
                    }
                }

                break;
            case R.id.rl_active:
                setSelect(TAB_ACTIVE);
                break;
            case R.id.rl_user:
                setSelect(TAB_USER);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String currentUrl = PreferencesUtil.getCustomAppProfile("current_url");
            if(PreferencesUtil.getAppFlag("panel")) {
                if (userFragment != null) {
                    userFragment.handleJs("dbui.ctrl.panel.hide();", null);
                    PreferencesUtil.setAppFlag("panel", false);
                    return true;
                }
            } else if (currentUrl != null) {
                if(currentUrl.contains("index.html") ||
                        currentUrl.contains("activity-list.html") ||
                        (currentUrl.contains("user-home.html") && !currentUrl.contains("?otherId")) ||
                        currentUrl.contains("shop-list.html") ||
                        currentUrl.contains("user-center.html") ||
                        currentUrl.contains("superstar.html")) {

                    if ((System.currentTimeMillis() - mExitTime) > EXIT_TIME) {
                        Toast.makeText(this, "再按一次退出攒钻石", Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        exitApp();
                        if(mExitTime != 0) {
                            mExitTime = 0L;
                        }
                    }
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    @Override
    public String event(String params) {

        JSONObject jsonObject = JSONObject.parseObject(params);
        String action = jsonObject.getString("action");
        switch (action) {
            case "logout":
                //清除本地配置
                PreferencesUtil.removeAppProfile();
                //清除localStorage
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userFragment.getWebView().loadUrl("javascript:localStorage.clear();");

                        //跳转到登陆界面
                        Bundle logout = new Bundle();
                        logout.putString("url", "login.html");

                        openActivity(DiamondWebActivity.class, logout);
                        //退出统计账号
                        MobclickAgent.onProfileSignOff();
                    }
                });

                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();

                PreferencesUtil.setAppFlag("HAS_POST_MSG", false);
                PreferencesUtil.setAppFlag("login", false);

                finish();

                break;

            case "openPanel":

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(homeFragment != null) {
                            if(homeFragment.isHidden()) {
                                PreferencesUtil.setAppFlag("panel", true);
                            } else {
                                BottomBarActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HANDLER.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 500);
                                        bottomBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                    }
                });
                break;

            case "hidePanel":

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(homeFragment != null) {
                            if(!homeFragment.isHidden()) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });

                break;

            default:
                break;
        }

        return super.event(params);
    }

    @Override
    protected void handleWebFragment() {
        super.handleWebFragment();

        if(indexFragment != null) {
            indexFragment.getWebView().loadUrl("javascript:localStorage.clear();");
        }

        if(activeFragment != null) {
            activeFragment.getWebView().loadUrl("javascript:localStorage.clear();");
        }

        if(homeFragment != null) {
            homeFragment.getWebView().loadUrl("javascript:localStorage.clear();");
        }

        if(shopFragment != null) {
            shopFragment.getWebView().loadUrl("javascript:localStorage.clear();");
        }

        if(userFragment != null) {
            userFragment.getWebView().loadUrl("javascript:localStorage.clear();");
        }
    }

    @Override
    public Class<?> onSetClass() {
        return DiamondWebActivity.class;
    }
}
