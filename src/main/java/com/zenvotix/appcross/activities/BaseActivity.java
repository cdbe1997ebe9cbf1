/*
 * Base activity that creates a shared Components object in onCreate and delegates almost every
 * helper (pay, camera, QR code, audio, navigation, exit broadcast) to it. Activity results and
 * permission results are sent first to built-in handling and then to listeners that subclasses
 * set. The exit receiver is registered during creation and unregistered in onDestroy through the
 * same Components instance, so the two calls must stay paired. getComponents recreates Components
 * on demand, so helper calls made before onCreate or after onDestroy still get an instance, though
 * a new one.
 */
package com.zenvotix.appcross.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.zenvotix.appcross.application.Components;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.media.audio.AudioHelper;
import com.zenvotix.appcross.media.camera.CameraHelper;
import com.zenvotix.appcross.media.camera.CameraHelperImproved;
import com.zenvotix.appcross.media.qrcode.QrCodeHelper;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.pay.PayUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

public abstract class BaseActivity extends AppCompatActivity {

    // 全局组件类
    private Components mComponents = null;
    // 权限回调接口实例
    private ActivityCallbacks.IPermissionsCallback mIPermissionsCallback = null;
    // 页面回调接口实例
    private ActivityCallbacks.IActivityResultListener mIActivityResultListener = null;
    // 启动页停留的毫秒数
    private static final long START_VIEW_DELAY = 5000L;
    /**
     * Created lazily by getSharedPreferencesUtil; the static flag methods below do not use it.
     */
    private PreferencesUtil mPreferencesUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Activity组件
        initComponents();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent would keep returning the intent that first created this
        // activity, and extras sent to a reused instance would be lost.
        super.onNewIntent(intent);
        // 重设Intent以获取新传递过来的Extra数据
        setIntent(intent);
    }

    /**
     * 初始化Activity组件
     */
    private void initComponents() {
        // 以当前Activity创建组件
        mComponents = new Components(this);
        // 注册退出广播接收器
        registerExitReceiver();
        LogUtil.d("ACTIVITY_NAME", "当前Activity名:   " + getComponents().getCurrentActivityName());
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before mComponents is cleared, so it reaches the Components instance
        // that registered the receiver; in the reverse order getComponents would build a new
        // instance that never registered anything.
        super.onDestroy();
        // 注销广播
        unregisterExitReceiver();
        // 注销Activity组件
        if (mComponents != null) {
            mComponents = null;
        }
        if (mIPermissionsCallback != null) {
            mIPermissionsCallback = null;
        }
        // 停止加载动画
        FastLoader.stopLoading();
    }

    /**
     * 注册广播退出接收器
     */
    public void registerExitReceiver() {
        getComponents().registerExitReceiver();
    }

    /**
     * 注销广播退出接收器
     */
    public void unregisterExitReceiver() {
        getComponents().unregisterExitReceiver();
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        getComponents().exitApp();
    }

    /**
     * 获取组件类实例
     *
     * @return 组件类实例
     */
    public Components getComponents() {
        // Lazily rebuilds the instance, so every delegating method below works even when
        // initComponents has not run or onDestroy has cleared the field.
        if (mComponents == null) {
            mComponents = new Components(this);
        }
        return mComponents;
    }

    /**
     * 获取支付类实例
     *
     * @return 支付类实例
     */
    public PayUtil getPayUtil() {
        return getComponents().getPayUtil();
    }

    /**
     * 获取相机类实例
     *
     * @return 相机类实例
     */
    public CameraHelper getCameraHelper() {
        return getComponents().getCameraHelper();
    }

    public CameraHelperImproved getCameraHelperImproved() {
        return getComponents().getCameraHelperImproved();
    }

    public CameraHelperImproved getCameraHelperImproved(int aspectRatioX, int aspectRatioY) {
        return getComponents().getCameraHelperImproved(aspectRatioX, aspectRatioY);
    }

    /**
     * 访问硬件功能
     */
    protected void accessHardware() {
        getComponents().accessHardware();
    }

    public void openActivity(Class<?> cls) {
        getComponents().openActivity(cls);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        getComponents().openActivity(cls,bundle);
    }
    /**
     * 隐藏系统ActionBar
     */
    protected void hideActionBar() {
        getComponents().hideActionBar();
    }

    /**
     * 获取二维码类实例
     *
     * @return 二维码类实例
     */
    public QrCodeHelper getQrCodeHelper() {
        return getComponents().getQrCodeHelper();
    }

    /**
     * 获取ActivityResult回调实例
     *
     * @return ActivityResult回调实例
     */
    public HandleOnActivityResult getHandleOnActivityResult() {
        return getComponents().getHandleOnActivityResult();
    }

    /**
     * 设置Activity结果响应监听器以便在Activity中响应
     *
     * @param iActivityResultListener 回调监听器
     */
    public void setOnActivityResultListener(ActivityCallbacks.IActivityResultListener iActivityResultListener) {
        mIActivityResultListener = iActivityResultListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The built-in handler takes resultCode before requestCode, the reverse of this callback's
        // order; it runs before the listener, so values it records (photo path, QR string) are
        // already available inside the listener.
        getComponents().getHandleOnActivityResult().defaultEvent(resultCode, requestCode, data);
        if (mIActivityResultListener != null) {
            mIActivityResultListener.onActivityResultListener(requestCode, resultCode, data);
        }
    }

    /**
     * 设置动态权限回调给当前Activity
     *
     * @param iPermissionsCallback 动态权限回调监听器
     */
    public void setPermissionCallback(ActivityCallbacks.IPermissionsCallback iPermissionsCallback) {
        mIPermissionsCallback = iPermissionsCallback;
    }

    /**
     * 动态权限响应接口
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限集合
     * @param grantResults 授权结果集合
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are dropped when no callback is set. Otherwise every entry must be granted: for
        // example, grantResults {GRANTED, DENIED} ends with granted false and calls
        // onPermissionDenied with the full arrays.
        if (mIPermissionsCallback != null) {
            // 请求被中断时授权结果为空，按拒绝处理；任一权限被拒绝也按拒绝处理
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                mIPermissionsCallback.onPermissionsGranted(requestCode, permissions, grantResults);
            } else {
                mIPermissionsCallback.onPermissionDenied(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 关闭Activity转场动画
     */
    public void finishWithoutAnimation() {
        finish();
        // Called right after finish, a transition of (0, 0) replaces the exit animation with none.
        overridePendingTransition(0, 0);
    }

    /**
     * 获取AudioHelper实例
     *
     * @return AudioHelper实例
     */
    public AudioHelper getAudioHelper() {
        // Reads the field directly instead of calling getComponents, so it depends on onCreate
        // having run and onDestroy not yet having cleared the field.
        return mComponents.getAudioHelper();
    }

    /**
     * 读取标志位,未设置时为false
     */
    public boolean getAppFlag(String key) {
        // Static storage shared by all activities; a flag set here is seen by every other
        // activity, for example the login flag used by WebActivity.
        return PreferencesUtil.getAppFlag(key);
    }

    public void setAppFlag(String key, boolean flag) {
        PreferencesUtil.setAppFlag(key, flag);
    }

    /**
     * 获取SharedPreferences存储工具
     */
    public PreferencesUtil getSharedPreferencesUtil() {
        if (mPreferencesUtil == null) {
            mPreferencesUtil = new PreferencesUtil();
        }
        return mPreferencesUtil;
    }

    /**
     * 显示启动页布局,START_VIEW_DELAY毫秒后打开cls并关闭当前页
     */
    public void onStartViewEnd(Class<?> cls, @LayoutRes int layout) {
        // Passes the fixed 5000 ms START_VIEW_DELAY; the last argument is always null here.
        getComponents().onStartViewEnd(cls, layout, START_VIEW_DELAY, null);
    }
}
