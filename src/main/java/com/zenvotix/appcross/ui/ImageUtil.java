/*
 * Builds a new bitmap from a source by running one Matrix that rotates first and then scales, with
 * a rotation-only shortcut.
 */
package com.zenvotix.appcross.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片旋转、翻转
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 旋转图片
     *
     * @param bitmap  原图
     * @param degrees 顺时针旋转角度
     * @return 旋转后的新图
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        return getChangeBitmap(bitmap, degrees, 1.0f, 1.0f);
    }

    /**
     * 旋转并缩放图片,缩放为负数时翻转(如 -1,1 为左右镜像)
     */
    public static Bitmap getChangeBitmap(Bitmap bitmap, float degrees, float scaleX, float scaleY) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Because the scale comes after the rotation, a scale of (-1, 1) mirrors the already
        // rotated image horizontally.
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
