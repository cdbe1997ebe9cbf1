package com.zenvotix.appcross.fragments;

import android.view.View;

/**
 * 这个类可以调用的回调类
 */
public class FragmentCallbacks {
    /**
     * Holder for callback interfaces; it keeps no state itself.
     */
    public interface IOnCreateViewCallback {
        /**
         * 调用 onCreateView() 后回调
         *
         * @param rootView BaseFragment调用onCreateView()后返回的视图对象
         */
        void onCreateViewCallback(View rootView);
    }

}
