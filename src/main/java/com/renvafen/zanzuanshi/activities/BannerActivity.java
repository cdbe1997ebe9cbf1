package com.renvafen.zanzuanshi.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotix.appcross.activities.ActivityCallbacks;
import com.zenvotix.appcross.activities.BaseWebActivity;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.webview.ILoadUrlListener;
import com.renvafen.zanzuanshi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class BannerActivity extends
        BaseWebActivity implements View.OnClickListener,
        ActivityCallbacks.IBeforeLoadListener,ILoadUrlListener {

    private LinearLayout linearLayout = null;

    private Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        hideActionBar();

        setIBeforeLoadListener(this);

        linearLayout = findViewById(R.id.web_container);
        toolbar = findViewById(R.id.tool_bar);

        TextView imgArrowLeft = findViewById(R.id.img_arrow_left);

        imgArrowLeft.setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        loadPage(url);

        getBaseWebViewClient().setUrlListener(this);
    }

    @Override
    public void onLoadBefore() {
        WebView webView = getWebView();
        linearLayout.addView(getWebView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(layoutParams);
    }

    @Override
    protected WebView setWebView() {
        return new WebView(this);
    }

    @Override
    public String event(String params) {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_arrow_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUrl(WebView webView, String url) {
        if (url.contains("http://mp.weixinbridge.com/")) {
            String replaceUrl = url.substring(url.indexOf("url="), url.length()).replace("url=", "");
            try {
                String decodeUrl = URLDecoder.decode(replaceUrl, "UTF-8");
                LogUtil.d("WX_PAGE", "阻断跳转   " + decodeUrl);
                if (decodeUrl.equals("http://wx.app-host.example")) {
                    PreferencesUtil.setAppFlag("home", true);
                    finish();
                } else {
                    toolbar.setVisibility(View.GONE);
                    webView.loadUrl(decodeUrl);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            webView.loadUrl(url);
        }
    }

}
