/*
 * Application subclass that initializes shared libraries once when the process starts: utility
 * helpers, icon fonts, the push service, the analytics scenario and crash recovery.
 */
package com.renvafen.zanzuanshi;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.zenvotix.appcross.application.App;
import com.zenvotix.appcross.util.log.LogUtil;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.umeng.analytics.MobclickAgent;
import com.renvafen.zanzuanshi.activities.start.StartViewActivity;
import com.renvafen.zanzuanshi.icon.FontCustomModule;
import com.zxy.recovery.core.Recovery;

/**
 * app
 */

public final class ZzsApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        // The utility library needs the application context before any of its helpers are used.
        Utils.init(this);
        // Both icon modules are registered so icon font glyphs from either set can be drawn.
        Iconify.with(new FontAwesomeModule())
                .with(new FontCustomModule());
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        LogUtil.d("JPUSH_CODE", JPushInterface.getRegistrationID(this));
        // After a crash, recovery relaunches StartViewActivity as the main page and restores the
        // activity stack, in the foreground.
        Recovery.getInstance()
                .debug(false)
                .recoverInBackground(false)
                .recoverStack(true)
                .mainPage(StartViewActivity.class)
                .callback(null)
                .init(this);
    }
}
