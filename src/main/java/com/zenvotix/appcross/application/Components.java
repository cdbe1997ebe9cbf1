/*
 * Per-activity helper for one BaseActivity that bundles common tasks: helpers created on first
 * request and cached (audio, payment, camera, QR code, activity-result handler), navigation, an
 * exit broadcast, a delayed splash transition and named repeating timers. Timers live in a map
 * that is touched only on the main thread. Each tick first runs on the timer thread and then posts
 * to the UI thread, where a map check drops ticks from timers that were stopped or replaced.
 * registerExitReceiver must come before unregisterExitReceiver, because the latter passes the
 * stored receiver.
 */
package com.zenvotix.appcross.application;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import com.zenvotix.appcross.R;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.activities.HandleOnActivityResult;
import com.zenvotix.appcross.broadcastreceivers.ExitAppReceiver;
import com.zenvotix.appcross.fragments.BaseFragment;
import com.zenvotix.appcross.media.audio.AudioHelper;
import com.zenvotix.appcross.media.camera.CameraHelper;
import com.zenvotix.appcross.media.camera.CameraHelperImproved;
import com.zenvotix.appcross.media.qrcode.QrCodeHelper;
import com.zenvotix.appcross.util.pay.PayUtil;
import com.zenvotix.appcross.util.permissions.PermissionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 组件类,将一些组建的调用封装起来,便于使用
 */
public final class Components {
    private final BaseActivity mBaseActivity;

    private CameraHelper mCameraHelper = null;
    /**
     * Overwritten by each openActivity call, so it holds only the last intent that was started.
     */
    private Intent intent = null;
    private HandleOnActivityResult mHandleOnActivityResult = null;
    private CameraHelperImproved mCameraHelperImproved = null;
    private QrCodeHelper mQrCodeHelper = null;
    private BroadcastReceiver mExitAppReceiver = null;//退出APP广播接收器
    private PayUtil mPayUtil = null;
    private AudioHelper mAudioHelper = null;
    // 按名字保存的定时器,只在主线程存取
    private final Map<String, Timer> mTimers = new HashMap<>();

    /**
     * 定时器回调
     */
    public interface TimerCallback {
        /**
         * 每次计时在主线程回调,可直接更新界面
         */
        void onUiThreadCallback();

        /**
         * 每次计时在定时器线程回调,先于 onUiThreadCallback
         */
        void onThreadCallback();
    }

    public Components(BaseActivity _activity) {
        mBaseActivity = _activity;
    }

    public AudioHelper getAudioHelper() {
        if (mAudioHelper == null) {
            mAudioHelper = new AudioHelper(mBaseActivity);
        }
        return mAudioHelper;
    }

    public PayUtil getPayUtil() {
        if (mPayUtil == null) {
            mPayUtil = new PayUtil(mBaseActivity);
        }
        return mPayUtil;
    }

    /**
     * 获得目前类的简单类名
     */
    public String getCurrentActivityName() {
        return mBaseActivity.getLocalClassName();
    }

    /**
     * 注册退出接收器
     */
    public void registerExitReceiver() {
        // Each call creates a new receiver and replaces the field, so unregisterExitReceiver can
        // remove only the most recent one.
        mExitAppReceiver = new ExitAppReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mBaseActivity.getString(R.string.EXIT_APP_FILTER));
        mBaseActivity.registerReceiver(mExitAppReceiver, intentFilter);
    }

    /**
     * 注销退出接收器
     */
    public void unregisterExitReceiver() {
        // Unregisters the receiver stored by registerExitReceiver on this same instance, so it
        // must be called after that method.
        mBaseActivity.unregisterReceiver(mExitAppReceiver);
    }

    /**
     * 退出APP
     * 1.发送广播注销APP所有界面
     * 2.清除GC
     */
    public void exitApp() {
        final Intent intent = new Intent();
        // Uses the same action resource as the filter in registerExitReceiver, so every activity
        // whose Components registered the receiver gets this broadcast and finishes.
        intent.setAction(mBaseActivity.getString(R.string.EXIT_APP_FILTER));
        mBaseActivity.sendBroadcast(intent);
        // sendBroadcast is asynchronous, so these collection requests may run before the receiving
        // activities have finished.
        System.gc();
        System.runFinalization();
    }

    /**
     * 直接跳转页面
     */
    public void openActivity(Class<?> toClass) {
        intent = new Intent(mBaseActivity, toClass);
        mBaseActivity.startActivity(intent);
    }

    /**
     * 直接跳转页面(带参数)
     *
     * @param toClass 需要跳转的Activity
     * @param bundle  要传递的参数
     */
    public void openActivity(Class<?> toClass, Bundle bundle) {
        intent = new Intent(mBaseActivity, toClass);
        intent.putExtras(bundle);
        mBaseActivity.startActivity(intent);
    }

    /**
     * 获取一个处理 onActivityResult() 回调的处理器
     */
    public HandleOnActivityResult getHandleOnActivityResult(BaseFragment baseFragment) {
        // Only the fragment passed on the first call is kept. Later calls, including the
        // no-argument overload, return that cached handler whatever they pass.
        if (mHandleOnActivityResult == null) {
            mHandleOnActivityResult = new HandleOnActivityResult(mBaseActivity, baseFragment);
        }
        return mHandleOnActivityResult;
    }

    /**
     * 获取一个处理 onActivityResult() 回调的处理器,没有回调接口
     */
    public HandleOnActivityResult getHandleOnActivityResult() {
        return getHandleOnActivityResult(null);
    }

    /**
     * 取消app标题栏
     */
    public void hideActionBar() {
        final ActionBar bar = mBaseActivity.getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /**
     * 获取一个调用相机的帮助类
     */
    public CameraHelper getCameraHelper() {
        // The permission check runs on every call, even when a cached helper is returned.
        PermissionUtil.checkPermission(mBaseActivity, Manifest.permission.CAMERA);
        if (mCameraHelper == null) {
            mCameraHelper = new CameraHelper(mBaseActivity);
        }
        return mCameraHelper;
    }

    /**
     * 获取一个内置的镜头帮助类
     */
    private CameraHelperImproved getCameraHelperImproved(BaseFragment baseFragment, int width, int height) {
        PermissionUtil.checkPermission(mBaseActivity, Manifest.permission.CAMERA);
        // The fragment, width and height take effect only on the first call; later calls get the
        // cached helper with its first size. The no-argument overload passes null and 0x0.
        if (mCameraHelperImproved == null) {
            mCameraHelperImproved = new CameraHelperImproved(mBaseActivity, baseFragment, width, height);
        }
        return mCameraHelperImproved;
    }

    public CameraHelperImproved getCameraHelperImproved() {
        return getCameraHelperImproved(null, 0, 0);
    }

    public CameraHelperImproved getCameraHelperImproved(int width, int height) {
        return getCameraHelperImproved(null, width, height);
    }

    /**
     * 允许window访问硬件设备,例如拍照,扫描二维码等
     */
    public void accessHardware() {
        mBaseActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public QrCodeHelper getQrCodeHelper() {
        if (mQrCodeHelper == null) {
            mQrCodeHelper = new QrCodeHelper(mBaseActivity);
        }
        return mQrCodeHelper;
    }

    /**
     * 启动页显示 layout,delayMs 毫秒后打开 cls(bundle 可为 null)并关闭启动页;
     * 启动页已先关闭(如点击跳过)时不再跳转
     */
    public void onStartViewEnd(final Class<?> cls, @LayoutRes int layout, long delayMs, final Bundle bundle) {
        // The layout is shown at once, and the main-thread Handler runs the navigation after
        // delayMs.
        mBaseActivity.setContentView(layout);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the splash activity was already finished, for example by a skip action, the
                // delayed run does nothing, so the target is not opened a second time.
                if (mBaseActivity.isFinishing()) {
                    return;
                }
                // This activity's timers are cancelled before leaving, so no tick fires for the
                // splash page after it finishes.
                stopAllTimers();
                if (bundle != null) {
                    openActivity(cls, bundle);
                } else {
                    openActivity(cls);
                }
                mBaseActivity.finish();
                // Called right after finish() to replace the default exit transition with the fade
                // and hold animations.
                mBaseActivity.overridePendingTransition(R.anim.start_view_fade, R.anim.start_view_hold);
            }
        }, delayMs);
    }

    /**
     * 启动名为 name 的定时器,同名的旧定时器先停止
     *
     * @param delay  首次回调前的毫秒数
     * @param period 回调间隔毫秒数
     */
    public void startTimer(final String name, long delay, long period, final TimerCallback callback) {
        // Stopping the old timer first keeps at most one live timer per name in the map.
        stopTimerByName(name);
        // A daemon thread named after the timer, so it does not keep the process alive.
        final Timer timer = new Timer(name, true);
        mTimers.put(name, timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so no view work belongs here.
                callback.onThreadCallback();
                // The map is read on the UI thread. Example: start "a" as T1, a T1 tick is queued,
                // then "a" is started again as T2; the map now maps "a" to T2, so the queued T1
                // tick returns without calling back.
                mBaseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 已停止的定时器不再回调;页面销毁后自动停止
                        if (mTimers.get(name) != timer) {
                            return;
                        }
                        // Once the activity is destroyed, the timer removes and cancels itself
                        // instead of continuing to post.
                        if (mBaseActivity.isDestroyed()) {
                            stopTimerByName(name);
                            return;
                        }
                        callback.onUiThreadCallback();
                    }
                });
            }
        }, delay, period);
    }

    public void stopTimerByName(String name) {
        // Removes first and then cancels; an unknown name is a no-op. Call it on the main thread,
        // like every other access to the map.
        final Timer timer = mTimers.remove(name);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void stopAllTimers() {
        // Cancels each timer while iterating and clears the map afterwards, so the map is not
        // modified during the loop.
        for (Timer timer : mTimers.values()) {
            timer.cancel();
        }
        mTimers.clear();
    }

}
