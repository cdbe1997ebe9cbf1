/*
 * Converts pixels to millimetres and back with the application's display metrics: one millimetre's
 * pixel size divides in pxToMm and multiplies in mmToPx, so at 10 px per mm, 210 px is 21 mm.
 */
package com.renvafen.zanzuanshi.games.measure;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zenvotix.appcross.application.App;

/**
 * 测量辅助类
 */
final class MeasureUtil {
    static float pxToMm(float px) {
        final DisplayMetrics dm = App.getApp().getResources().getDisplayMetrics();
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm);
    }

    static float mmToPx(float mm) {
        final DisplayMetrics dm = App.getApp().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, dm);
    }
}
