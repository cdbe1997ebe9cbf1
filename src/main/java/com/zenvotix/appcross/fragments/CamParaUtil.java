/*
 * A lazily created singleton with camera-parameter helpers: picking the supported size with the
 * largest pixel area, and logging the supported focus modes.
 */
package com.zenvotix.appcross.fragments;

import android.hardware.Camera;

import com.zenvotix.appcross.util.log.LogUtil;

import java.util.List;

/**
 * 相机参数工具
 */
@SuppressWarnings("deprecation")
public final class CamParaUtil {
    private static final String TAG = "CAM_PARA";
    private static CamParaUtil sInstance = null;

    private CamParaUtil() {
    }

    public static synchronized CamParaUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CamParaUtil();
        }
        return sInstance;
    }

    /**
     * 取像素最多的尺寸
     *
     * @param sizes 相机支持的尺寸
     * @return 面积最大的尺寸,列表为空时为 null
     */
    public Camera.Size getMaxSupportSize(List<Camera.Size> sizes) {
        Camera.Size max = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Areas are compared as long so that large sizes cannot overflow int. On a tie the
                // earlier size in the list is kept, and a null or empty list yields null.
                if (max == null || (long) size.width * size.height > (long) max.width * max.height) {
                    max = size;
                }
            }
        }
        return max;
    }

    /**
     * 打印相机支持的对焦模式
     */
    public void printSupportFocusMode(Camera.Parameters params) {
        // A null list of focus modes logs nothing, but params itself must not be null.
        final List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null) {
            for (String mode : focusModes) {
                LogUtil.d(TAG, "focusMode: " + mode);
            }
        }
    }
}
