/*
 * Decides where the app goes at launch. Without the "first_install_app" flag it hands off to
 * StartScrollActivity. Otherwise it shows the start layout and arranges an automatic move, either
 * to BottomBarActivity when a stored profile exists or to DiamondWebActivity with url
 * "login.html". It also runs a once-per-second countdown on a skip label. Tapping the label stops
 * all timers and goes to the same destination at once.
 */
package com.renvafen.zanzuanshi.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.application.Components;
import com.renvafen.zanzuanshi.R;

import java.text.MessageFormat;

public final class StartViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TIMER_KEY_START_BUTTON="startViewButtonTimer";
    private TextView tvStopStartView=null;
    private int count=5;
    private Bundle bundle=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the branch so both the delayed hand-off and the skip button open the web
        // screen with the same "login.html" url.
        bundle=new Bundle();
        bundle.putString("url", "login.html");

        hideActionBar();

        boolean flag = getAppFlag("first_install_app");
        // The flag stays false until StartScrollActivity's last page is tapped and saveFirst
        // stores true, so only launches before that reach the introduction.
        if (!flag) {
            openActivity(StartScrollActivity.class);
            finish();
        }else {
            //有用户资料则进入主页，否则进入登录页
            if (getSharedPreferencesUtil().getAppProfile() != null)
                onStartViewEnd(BottomBarActivity.class, R.layout.activity_start_view);
            else
                getComponents().onStartViewEnd(DiamondWebActivity.class, R.layout.activity_start_view, 5000, bundle);

            tvStopStartView=findViewById(R.id.tv_stop_start_view);
            tvStopStartView.setOnClickListener(this);

            //启动timer ，设置文本
            getComponents().startTimer(TIMER_KEY_START_BUTTON , 0L ,1000L, new Components.TimerCallback() {
                @Override
                public void onUiThreadCallback() {
                    tvStopStartView.setText(MessageFormat.format("跳过\n{0}s", count));
                    count--;
                    if (count < 0) getComponents().stopTimerByName(TIMER_KEY_START_BUTTON);
                }

                @Override
                public void onThreadCallback() {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        System.runFinalization();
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_stop_start_view:{
                // Stopping every timer first keeps the countdown from running on after the jump.
                getComponents().stopAllTimers();
                if (getSharedPreferencesUtil().getAppProfile() != null)
                    openActivity(BottomBarActivity.class);
                else
                    openActivity(DiamondWebActivity.class , bundle);

                overridePendingTransition(R.anim.start_view_fade,R.anim.start_view_hold);
                finish();
                break;
            }
            default:break;
        }
    }
}
