/*
 * Receives the outcome of a permission request that PermissionUtil started from a Fragment, split
 * into granted and denied according to the first result.
 */
package com.zenvotix.appcross.util.permissions;

import android.support.annotation.NonNull;

/**
 * Fragment动态权限的回调
 */
public interface IPermissionsCallback2 {
    void onPermissionsGranted2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onPermissionsDenied2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
