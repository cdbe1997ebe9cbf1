/*
 * An abstract fragment base that inflates the subclass's layout, passes the inflated root to
 * onCreateViewCallback before returning it, and forwards every runtime permission result to
 * PermissionUtil after the framework's own handling.
 */
package com.zenvotix.appcross.fragments;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotix.appcross.util.permissions.PermissionUtil;

/**
 * 填充布局后回调 onCreateViewCallback,动态权限结果交给 PermissionUtil 的回调
 */
public abstract class BaseFragment2 extends Fragment implements FragmentCallbacks.IOnCreateViewCallback {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayout must return a real layout resource id. attachToRoot is false because the
        // framework attaches the returned root itself.
        final View rootView = inflater.inflate(getLayout(), container, false);
        onCreateViewCallback(rootView);
        return rootView;
    }

    /**
     * 获取当前Fragment的布局文件
     */
    @LayoutRes
    protected abstract int getLayout();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
