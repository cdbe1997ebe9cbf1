/*
 * Splash screen. On first run it closes and opens the guide. Otherwise it shows the image
 * DiamondWebActivity downloaded, or a bundled one, and starts a countdown. When the countdown ends
 * or the skip text is tapped, a saved app profile leads to BottomBarActivity and a missing one
 * leads to the login page in DiamondWebActivity. onDestroy cancels the timer so a closed splash
 * stops counting.
 */
package com.renvafen.zanzuanshi.activities.start;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;

import java.text.MessageFormat;
import java.util.Timer;

/**
 * 启动页面
 */
public final class StartViewActivity extends BaseActivity implements View.OnClickListener,ITimerListener {
    //计时器
    private TextView tvStopStartView = null;
    //计数器
    private int count = 5;
    //定时器
    private Timer mTimer = null;
    //启动页面
    private  AppCompatImageView mImageStart = null;
    /**
     * Shared extras naming login.html as the page for DiamondWebActivity; filled in onCreate
     * before either exit path uses it.
     */
    private static final Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_view);

        hideActionBar();
        bundle.putString("url", "login.html");

        tvStopStartView = findViewById(R.id.tv_stop_start_view);
        tvStopStartView.setOnClickListener(this);
        mImageStart = findViewById(R.id.img_start);

        // installed_app is set by the guide's last page; until then every launch goes to
        // StartScrollActivity.
        if(!PreferencesUtil.getAppFlag("installed_app")){
            finish();
            openActivity(StartScrollActivity.class);
        }else {
            // Written by DiamondWebActivity after a successful download; null until then, in which
            // case the bundled image is used.
            String imageLocalPath = PreferencesUtil.getCustomAppProfile("start_image_path");
            if(imageLocalPath != null){
                loadLocalImage(imageLocalPath);
            }else {
                mImageStart.setImageResource(R.mipmap.start_view_bg);
            }
            // 初始化定时器
            initTimer();
            // 加载启动图片

            mImageStart.setImageResource(R.mipmap.start_view_bg);
        }
    }

    private void loadLocalImage(String image){
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(image)
                .apply(options)
                .into(mImageStart);
    }

    //定时器
    private void initTimer() {
        mTimer = new Timer();
        final BaseTimerTask task = new BaseTimerTask(this);
        // First tick at 0 ms, then every 1000 ms, with this activity as the task's listener.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * A non-null app profile counts as signed in; LogoutReceiver removes it, so after a logout the
     * next splash leads to login.
     */
    private void checkLogin() {
        if (PreferencesUtil.getAppProfile() != null) {
            openActivity(BottomBarActivity.class);
            finish();
            overridePendingTransition(R.anim.start_view_fade, R.anim.start_view_hold);
        } else {
            openActivity(DiamondWebActivity.class, bundle);
            finish();
            overridePendingTransition(R.anim.start_view_fade, R.anim.start_view_hold);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁时停止倒计时，不再跳转
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 跳过启动页面
            case R.id.tv_stop_start_view:
                // Cancelled first so further ticks stop and do not start a second navigation.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (PreferencesUtil.getAppProfile() != null) {
                    openActivity(BottomBarActivity.class);
                } else {
                    openActivity(DiamondWebActivity.class, bundle);
                }
                finish();
                overridePendingTransition(R.anim.start_view_fade, R.anim.start_view_hold);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimer() {
        // Views may only be touched on the UI thread, so each tick's work is posted there and
        // count is read and changed only on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows, then decrements: ticks display 5, 4, 3, 2, 1, 0, and after 0 count
                // becomes -1, so the sixth tick at about 5000 ms cancels the timer and calls
                // checkLogin.
                tvStopStartView.setText(MessageFormat.format("跳过\n{0}s", count));
                count--;
                if (count < 0 && mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                    checkLogin();
                }
            }
        });
    }
}
