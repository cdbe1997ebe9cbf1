/*
 * A portrait QR scanner that holds the back camera only while the preview surface exists, the
 * camera permission is granted and the screen is in front. openCamera is tried from the permission
 * grant, onResume and surfaceCreated and returns early until every condition holds, so whichever
 * of these comes last actually opens the camera; onPause and surfaceDestroyed release it. Frames
 * are requested one at a time through a one-shot callback and decoded on an AsyncTask. A failed
 * decode requests the next frame, so at most one frame is being decoded at once, and the first
 * decoded text ends the screen.
 */
package com.zenvotix.appcross.media.qrcode.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvotix.appcross.util.log.LogUtil;

import java.util.Collections;
import java.util.Map;

/**
 * 二维码扫描页面:相机预览帧交给 zxing 在后台线程解码,
 * 解出后以 RESULT_OK 返回,内容放在 extra "result";返回键或相机不可用时 RESULT_CANCELED
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 1;
    /**
     * TRY_HARDER tells zxing to spend more effort on each frame. The map cannot be modified and is
     * shared by all decode tasks.
     */
    private static final Map<DecodeHintType, Object> HINTS =
            Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    /**
     * Non-null only between a successful open and the next releaseCamera.
     */
    private Camera mCamera = null;
    // 预览界面可用时不为 null
    private SurfaceHolder mHolder = null;
    // 当前是否有一帧正在解码
    private boolean mDecoding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        // While the permission prompt is pending, openCamera keeps returning early.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // A denied request, or an interrupted one that arrives with an empty results
                // array, ends the screen as cancelled.
                cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera; onResume opens it again if the surface still
        // exists.
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        releaseCamera();
    }

    /**
     * 界面与权限都就绪时打开后置相机并开始预览;打不开则取消返回
     */
    private void openCamera() {
        // The mCamera check makes repeated calls do nothing, so the several lifecycle callbacks
        // never open the camera twice.
        if (mCamera != null || mHolder == null || isFinishing() || !hasCameraPermission()) {
            return;
        }
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null
            // when there is none. A null is turned into an exception so the catch path releases
            // the camera and cancels.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IllegalStateException("no back camera");
            }
            // Rotates only the on-screen preview to fit the fixed portrait orientation; the frame
            // bytes passed to onPreviewFrame are not rotated.
            mCamera.setDisplayOrientation(90);
            final Camera.Parameters params = mCamera.getParameters();
            // Continuous focus is set only where it is supported; otherwise the camera keeps its
            // default focus mode.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // Requests the first one-shot frame. Later frames are requested only after a decode
            // fails or a frame cannot be used.
            requestFrame();
        } catch (Exception e) {
            LogUtil.e("QRCODE_CAMERA", e.getMessage());
            releaseCamera();
            cancel();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so that no further frames are delivered for
            // this camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        if (mCamera != null) {
            // A one-shot callback delivers a single frame and then unregisters itself, so frames
            // cannot pile up while one is being decoded.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames that arrive while a decode is running or after the screen has started
        // finishing.
        if (mDecoding || isFinishing()) {
            return;
        }
        // The size is read from the camera that produced the frame, so the width and height match
        // the data.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        if (data == null || size == null) {
            requestFrame();
            return;
        }
        mDecoding = true;
        // The flag is cleared in onDecoded, which runs on the main thread through onPostExecute.
        new DecodeTask(this, size.width, size.height).execute(data);
    }

    private void onDecoded(String text) {
        mDecoding = false;
        // A decode that finishes after the screen has started closing is ignored.
        if (isFinishing()) {
            return;
        }
        if (text == null) {
            requestFrame();
            return;
        }
        final Intent intent = new Intent();
        // RESULT_OK is set only here, always together with the decoded text.
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 在后台线程解码一帧 NV21 预览数据(只用其亮度平面)
     */
    private static final class DecodeTask extends AsyncTask<byte[], Void, String> {
        private final CaptureActivity mActivity;
        private final int mWidth;
        private final int mHeight;

        DecodeTask(CaptureActivity activity, int width, int height) {
            mActivity = activity;
            mWidth = width;
            mHeight = height;
        }

        @Override
        protected String doInBackground(byte[]... frames) {
            try {
                // NV21 stores the full-size luminance plane first, so reading width times height
                // bytes from offset 0 takes only brightness, which is all the QR reader needs. For
                // a 640x480 preview that is the first 307200 bytes.
                final PlanarYUVLuminanceSource source =
                        new PlanarYUVLuminanceSource(frames[0], mWidth, mHeight, 0, 0, mWidth, mHeight, false);
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
            } catch (ReaderException | IllegalArgumentException e) {
                // 本帧没有可识别的二维码
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            // Runs on the main thread, so onDecoded can update mDecoding and the activity without
            // locking.
            mActivity.onDecoded(text);
        }
    }
}
