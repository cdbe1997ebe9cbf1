package com.zenvotix.appcross.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zenvotix.appcross.activities.ActivityCallbacks;
import com.zenvotix.appcross.activities.BaseActivity;

/**
 * Activity的动态权限，结果经BaseActivity.onRequestPermissionsResult交给回调
 */
public final class PermissionUtil {

    // 不需要回调时的请求码
    private static final int DEFAULT_REQUEST_CODE = 1000;

    /**
     * @return 缺少该权限时为true
     */
    public static boolean isLacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 缺少权限时向用户申请，不关心结果
     */
    public static void checkPermission(BaseActivity activity, String permission) {
        if (isLacksPermission(activity, permission)) {
            // 清除之前的回调，本次结果没有人等待
            activity.setPermissionCallback(null);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, DEFAULT_REQUEST_CODE);
        }
    }

    /**
     * 缺少权限时向用户申请，结果交给回调；已有权限时直接回调授权
     */
    public static void checkPermission(BaseActivity activity, String permission, int requestCode,
                                       ActivityCallbacks.IPermissionsCallback iPermissionsCallback) {
        activity.setPermissionCallback(iPermissionsCallback);
        if (isLacksPermission(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else if (iPermissionsCallback != null) {
            iPermissionsCallback.onPermissionsGranted(requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
