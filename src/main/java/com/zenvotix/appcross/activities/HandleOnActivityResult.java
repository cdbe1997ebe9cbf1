/*
 * Handles the activity results of camera, crop and QR-scan screens for one BaseActivity,
 * optionally on behalf of a BaseFragment. BaseActivity.onActivityResult calls defaultEvent for
 * every result; it compares the request code with integer resources and passes the data to the
 * matching camera helper. The basic camera branches record the resulting photo path and the scan
 * branch records the QR text, so both can be read back through the getters afterwards. Codes that
 * match no resource are ignored.
 */
package com.zenvotix.appcross.activities;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;

import com.zenvotix.appcross.R;
import com.zenvotix.appcross.fragments.BaseFragment;
import com.zenvotix.appcross.util.log.LogUtil;

/**
 * 此类处理跳转的Activity返回的结果
 */
public class HandleOnActivityResult {

    // Activity实例
    private final BaseActivity mBaseActivity;
    // Fragment实例
    private final BaseFragment mBaseFragment;
    // 图像是否需要裁剪标志，默认 true
    private boolean isCrop = true;
    // 拍照或选择的图片本地路径
    private String localPhotoPath = null;
    // 返回二维码信息字符串
    private String qrCodeString = null;

    /**
     * baseFragment may be null; it only decides which helper receives the improved-camera results.
     */
    public HandleOnActivityResult(BaseActivity baseActivity, BaseFragment baseFragment) {
        mBaseActivity = baseActivity;
        mBaseFragment = baseFragment;
    }

    public boolean isCrop() {
        return isCrop;
    }

    /**
     * 是否需要将图片裁切
     *
     * @param crop true 裁切 false 不裁切
     */
    public void setCrop(boolean crop) {
        // Only affects the basic take-photo and gallery branches; the improved branches and the
        // crop branch do not check it.
        isCrop = crop;
    }

    /**
     * 获取拍照或选择的图片地址
     *
     * @return 本地图片地址
     */
    public String getLocalPhotoPath() {
        return localPhotoPath;
    }

    /**
     * 获取二维码扫描返回的值
     *
     * @return 二维码扫描返回的字符串
     */
    public String getQrCodeString() {
        return qrCodeString;
    }

    /**
     * 扫描二维码或选择图片后返回结果后处理的方法，此处可以拿到返回的值
     *
     * @param resultCode ActivityForResult结果码，可以是 RESULT_OK 或 RESULT_CANCELED
     * @param requestCode ActivityForResult请求码
     * @param data 返回数据
     */
    public void defaultEvent(int resultCode, int requestCode, Intent data) {
        // Each branch reads its integer resource again, so the request codes a caller uses must
        // equal these resource values for the result to be handled.
        if (requestCode == mBaseActivity.getResources().getInteger(R.integer.camera_take_photo)) {
            if (resultCode == RESULT_OK) {
                if (isCrop) {
                    // 拍照最终保存或裁剪
                    mBaseActivity.getCameraHelper().takePhotoOnActivityResult();
                } else {
                    // 拍照最终保存
                    mBaseActivity.getCameraHelper().takePhotoOnActivityResultWithoutCrop();
                }
                // Read from the helper after it has processed the result, so the path reflects the
                // saved or cropped image; cancelled results leave the previous path in place.
                localPhotoPath = mBaseActivity.getCameraHelper().getPhotoLocalPath();
            }
        } else if (requestCode == mBaseActivity.getResources().getInteger(R.integer.camera_native_photo)) {
            if (resultCode == RESULT_OK) {
                if (isCrop) {
                    mBaseActivity.getCameraHelper().nativePhotoOnActivityResult(data);
                } else {
                    mBaseActivity.getCameraHelper().nativePhotoOnActivityResultWithoutCrop(data);
                }
                localPhotoPath = mBaseActivity.getCameraHelper().getPhotoLocalPath();
            }
        } else if (requestCode == mBaseActivity.getResources().getInteger(R.integer.camera_crop_photo)) {
            if (resultCode == RESULT_OK) {
                mBaseActivity.getCameraHelper().cropPhotoOnActivityResult(data);
                localPhotoPath = mBaseActivity.getCameraHelper().getPhotoLocalPath();
            }
        } else if(requestCode ==  mBaseActivity.getResources().getInteger(R.integer.scan_request_code)){
            if (resultCode == RESULT_OK) {
                // Expects the scanner to return the text under the extra "result"; the value stays
                // until the next successful scan.
                qrCodeString = data.getExtras().getString("result");
                LogUtil.d("QRCODE_RESULT", "扫描结果   " + qrCodeString);
            }
        } else if (requestCode == mBaseActivity.getResources().getInteger(R.integer.camera_take_photo_improved)) {
            if (resultCode == RESULT_OK) {
                // Improved results go to the fragment's helper when a fragment was given, because
                // that helper started the request; otherwise to the activity's helper. These
                // branches do not update localPhotoPath.
                if (mBaseFragment == null) {
                    mBaseActivity.getCameraHelperImproved().takePhotoOnActivityResult();
                } else {
                    mBaseFragment.getCameraHelperImproved().takePhotoOnActivityResult();
                }
            }
        } else if (requestCode == mBaseActivity.getResources().getInteger(R.integer.camera_native_photo_improved)) {
            if (resultCode == RESULT_OK) {
                if (mBaseFragment == null) {
                    mBaseActivity.getCameraHelperImproved().nativePhotoOnActivityResult(data);
                } else {
                    mBaseFragment.getCameraHelperImproved().nativePhotoOnActivityResult(data);
                }
            }
        } else if (requestCode == mBaseActivity.getResources().getInteger(R.integer.camera_crop_photo_improved)) {
            // Unlike the other branches, the crop result is forwarded whatever its resultCode, so
            // the helper must handle cancellation itself.
            if (mBaseFragment == null) {
                mBaseActivity.getCameraHelperImproved().cropPhotoOnActivityResult(resultCode, data);
            } else {
                mBaseFragment.getCameraHelperImproved().cropPhotoOnActivityResult(resultCode, data);
            }
        }
    }

}
