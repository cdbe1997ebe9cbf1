/*
 * Checks runtime permissions and requests one permission at a time, sending results to callbacks.
 * For an Activity the callback is stored on the BaseActivity. For a Fragment it is kept in a
 * static map keyed by request code until onRequestPermissionsResult removes it. When the
 * permission is already held, no request is made and the callback is called at once with a built
 * granted result.
 */
package com.zenvotix.appcross.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.zenvotix.appcross.activities.ActivityCallbacks;
import com.zenvotix.appcross.activities.BaseActivity;

/**
 * Activity的动态权限，结果经BaseActivity.onRequestPermissionsResult交给回调；
 * Fragment的动态权限：Fragment收到结果后调用onRequestPermissionsResult交给回调
 */
public final class PermissionUtil {

    // 不需要回调时的请求码
    private static final int DEFAULT_REQUEST_CODE = 1000;

    // 按请求码保存等待结果的Fragment回调
    private static final SparseArray<IPermissionsCallback2> CALLBACKS = new SparseArray<>();

    /**
     * @return 缺少该权限时为true
     */
    public static boolean isLacksPermission(Context context, String permission) {
        // checkSelfPermission returns either granted or denied, so anything other than denied
        // counts as held.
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
        // Set before the check, so it replaces any earlier callback even when no request is made.
        activity.setPermissionCallback(iPermissionsCallback);
        if (isLacksPermission(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else if (iPermissionsCallback != null) {
            // The one-entry arrays have the same shape as a real single-permission result.
            iPermissionsCallback.onPermissionsGranted(requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * 缺少权限时由Fragment向用户申请，结果交给回调；已有权限时直接回调授权
     */
    public static void checkPermission(Fragment fragment, String permission, int requestCode,
                                       IPermissionsCallback2 iPermissionsCallback2) {
        if (isLacksPermission(fragment.getActivity(), permission)) {
            // Stored only when a request is actually made; a second request with the same code
            // before the first result arrives replaces the earlier callback.
            CALLBACKS.put(requestCode, iPermissionsCallback2);
            fragment.requestPermissions(new String[]{permission}, requestCode);
        } else if (iPermissionsCallback2 != null) {
            iPermissionsCallback2.onPermissionsGranted2(requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * 由Fragment的onRequestPermissionsResult调用，把结果交给该请求码的回调（仅一次）
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IPermissionsCallback2 callback = CALLBACKS.get(requestCode);
        // Removed before dispatch, so each stored callback runs at most once; an unknown or
        // already used code returns without doing anything.
        CALLBACKS.remove(requestCode);
        if (callback == null) {
            return;
        }
        // 请求被中断时授权结果为空，按拒绝处理
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is read, which fits the single permission each request here
            // asks for.
            callback.onPermissionsGranted2(requestCode, permissions, grantResults);
        } else {
            callback.onPermissionsDenied2(requestCode, permissions, grantResults);
        }
    }
}
