/*
 * A thin builder around the android-crop Crop class. It creates the wrapped builder from a source
 * and a destination, forwards the aspect options, and starts the pick and crop activities with
 * request codes read from integer resources. Results are read back from the returned Intent
 * through the static getOutput and getError helpers.
 */
package com.zenvotix.appcross.media.camera.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zenvotix.appcross.R;

/**
 * 图片选择与裁剪,交给 android-crop 完成;请求码取自资源,
 * 以便 HandleOnActivityResult 按 camera_native_photo_improved / camera_crop_photo_improved 分发
 */
public final class Crop {

    /**
     * Result code the crop screen returns on failure; the cause can then be read with getError.
     */
    public static final int RESULT_ERROR = com.soundcloud.android.crop.Crop.RESULT_ERROR;

    private final com.soundcloud.android.crop.Crop mCrop;

    private Crop(Uri source, Uri destination) {
        mCrop = com.soundcloud.android.crop.Crop.of(source, destination);
    }

    /**
     * @param source      要裁剪的图片
     * @param destination 裁剪结果保存位置
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Each option call changes the wrapped builder and returns this, so options can be chained
     * before start.
     */
    public Crop withAspect(int x, int y) {
        mCrop.withAspect(x, y);
        return this;
    }

    public Crop asSquare() {
        mCrop.asSquare();
        return this;
    }

    public void start(Activity activity) {
        // The request code is read from the activity's resources on every call, and
        // onActivityResult must compare against the same resource value.
        mCrop.start(activity, cropCode(activity));
    }

    /**
     * 结果返回给 fragment 的 onActivityResult
     */
    public void start(Activity activity, Fragment fragment) {
        mCrop.start(activity, fragment, cropCode(activity));
    }

    public static void pickImage(Activity activity) {
        com.soundcloud.android.crop.Crop.pickImage(activity, pickCode(activity));
    }

    /**
     * The picked image is delivered to the fragment's onActivityResult, while the request code is
     * still read through the activity.
     */
    public static void pickImage(Activity activity, Fragment fragment) {
        com.soundcloud.android.crop.Crop.pickImage(activity, fragment, pickCode(activity));
    }

    /**
     * 裁剪结果的 Uri
     */
    public static Uri getOutput(Intent result) {
        return com.soundcloud.android.crop.Crop.getOutput(result);
    }

    /**
     * resultCode 为 RESULT_ERROR 时的错误
     */
    public static Throwable getError(Intent result) {
        return com.soundcloud.android.crop.Crop.getError(result);
    }

    private static int pickCode(Activity activity) {
        return activity.getResources().getInteger(R.integer.camera_native_photo_improved);
    }

    private static int cropCode(Activity activity) {
        return activity.getResources().getInteger(R.integer.camera_crop_photo_improved);
    }
}
