/*
 * A static helper that shows transparent, untitled progress dialogs and later dismisses all of
 * them at once. Both entry points move to the main thread through a shared Handler. Every dialog
 * shown is kept in one list, so stopLoading closes them all however many showLoading calls came
 * before.
 */
package com.zenvotix.appcross.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * 加载动画对话框，可在任意线程调用（在主线程执行）
 */
public final class FastLoader {

    // 已显示的加载对话框
    private static final ArrayList<AppCompatDialog> LOADERS = new ArrayList<>();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so those calls take effect at once; calls
        // from other threads are queued in the order they were made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /**
     * 显示加载对话框
     */
    public static void showLoading(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // 已关闭的Activity不能再显示对话框
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                final AppCompatDialog dialog = new AppCompatDialog(context);
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(context));
                // Taps outside do not close the dialog, but back can still cancel it because only
                // touch-outside cancelling is turned off. A cancelled dialog stays in the list
                // until stopLoading.
                dialog.setCanceledOnTouchOutside(false);
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                LOADERS.add(dialog);
                dialog.show();
            }
        });
    }

    /**
     * 关闭所有已显示的加载对话框
     */
    public static void stopLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (AppCompatDialog dialog : LOADERS) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {
                        // 所属Activity已销毁，窗口已被移除
                    }
                }
                // The list is emptied even when a dismiss throws, so a failed dialog is never
                // tried again.
                LOADERS.clear();
            }
        });
    }
}
