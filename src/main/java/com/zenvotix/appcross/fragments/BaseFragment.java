/*
 * Base fragment that gives subclasses a Components bound to the host activity. It inflates the
 * layout from getLayout() and hands the root view, or null when the layout is 0, to
 * handleOnCreateView, whose result becomes the fragment's view. Activity results are forwarded to
 * the Components activity-result handler with this fragment attached.
 */
package com.zenvotix.appcross.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.application.Components;
import com.zenvotix.appcross.media.camera.CameraHelperImproved;

public abstract class BaseFragment extends Fragment {

    private Components mComponents = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        mComponents = new Components((BaseActivity) getActivity());
    }

    /**
     * Fragment需要实现的方法:
     * 用于获取当前Fragment可以使用的目标视图.
     *
     * @param inflater           LayoutInflater
     * @param container          索要填充的视图的父视图
     * @param savedInstanceState Fragment实例保存值
     * @return 返回目标视图对象
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 布局为0时不填充视图,交给子类处理null
        final int resLayout = getLayout();
        // With attachToRoot false, the container only supplies layout params and the fragment
        // manager attaches the view. Example: getLayout() returning 0 leads to
        // handleOnCreateView(null).
        return ((resLayout != 0) ? (handleOnCreateView(inflater.inflate(resLayout, container, false))) : (handleOnCreateView(null)));
    }

    /**
     * 获取当前Fragment的布局文件
     * 说明:
     * 1.如果没有布局文件,则可以返回0
     */
    @LayoutRes
    protected abstract int getLayout();

    protected abstract View handleOnCreateView(View rootView);

    protected Components getComponents() {
        // Covers a call made before onCreate; getActivity() must already be non-null at that
        // point.
        if (mComponents == null) {
            mComponents = new Components((BaseActivity) getActivity());
        }
        return mComponents;
    }

    public CameraHelperImproved getCameraHelperImproved() {
        return getComponents().getCameraHelperImproved();
    }

    /**
     * 处理onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes resultCode before requestCode, which is the reverse of this method's parameter
        // order.
        getComponents().getHandleOnActivityResult(this).defaultEvent(resultCode, requestCode, data);
    }
}
