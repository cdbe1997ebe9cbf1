/*
 * Abstract fragment that shows a camera preview on a SurfaceView supplied by the subclass and
 * takes still pictures with the legacy android.hardware.Camera API. onCreateViewCallback gets the
 * surface and registers for its callbacks. surfaceCreated then opens the camera and starts the
 * preview, first requesting CAMERA permission if it is missing. takePicture sends JPEG data to
 * onPictureTaken, which shrinks the image to a third per side, transforms it according to the
 * camera type and hands it to the stored callback. CAMERA_TYPE is shared state that picks both the
 * camera id and the result branch, and mCamera is released on surface destruction, camera switch
 * and onDestroy.
 */
package com.zenvotix.appcross.fragments;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenvotix.appcross.ui.ImageUtil;
import com.zenvotix.appcross.util.permissions.IPermissionsCallback2;
import com.zenvotix.appcross.util.permissions.PermissionUtil;

import java.io.IOException;
import java.util.List;

/**
 * 新照相机
 * 1.手动设置照相机的动作
 */
public abstract class CameraFragment extends BaseFragment2 implements SurfaceHolder.Callback,
        Camera.ShutterCallback, Camera.PictureCallback {
    /**
     * Divisor applied to both sides with integer division: a 3000x4000 photo becomes 1000x1333.
     */
    private static final int THUMB_NUM = 3;//缩略图的大小,1/3

    /**
     * The camera id passed to Camera.open. onPictureTaken treats 0 as back and anything else as
     * front, and changeCameraType toggles between 0 and 1. Setting it before surfaceCreated picks
     * the first camera.
     */
    public int CAMERA_TYPE = 0;//默认为后置

    private Camera mCamera = null;

    private SurfaceHolder surfaceHolder = null;

    /**
     * Set by takePicture(callback) and kept, so a later takePicture() with no argument reuses the
     * last callback.
     */
    private ITakePictureCallback mITakePictureCallback = null;

    public interface ITakePictureCallback {
        /**
         * 后置拍照之后回调
         *
         * @param bitmap 图片
         */
        void onTakeBack(Bitmap bitmap);

        /**
         * 前置拍照之后回调
         *
         * @param bitmap 图片
         */
        void onTakeFront(Bitmap bitmap);
    }

    /**
     * 照相机布置的位置
     *
     * @param rootView BaseFragment调用onCreateView()后返回的视图对象
     * @return SurfaceView surfaceView 放置照相机画面的控件
     */
    public abstract SurfaceView setCameraSurfaceView(View rootView);

    @Override
    public void onCreateViewCallback(View rootView) {
        // The subclass returns a SurfaceView inside the inflated root; surface callbacks reach
        // this fragment only after this registration.
        initView(setCameraSurfaceView(rootView));
    }

    private void initView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @SuppressWarnings("deprecation")
    private void initCamera(SurfaceHolder surfaceHolder, int cameraType) {
        mCamera = Camera.open(cameraType);
        final Camera.Parameters params = mCamera.getParameters();

        final Camera.Size mPreviewSize = CamParaUtil.getInstance().getMaxSupportSize(params.getSupportedPreviewSizes());
        params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

        final Camera.Size mPictureSize = CamParaUtil.getInstance().getMaxSupportSize(params.getSupportedPictureSizes());
        params.setPictureSize(mPictureSize.width, mPictureSize.height);

        CamParaUtil.getInstance().printSupportFocusMode(params);
        final List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is set only when supported, because setParameters throws if any
        // value is unsupported.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        params.setPictureFormat(ImageFormat.JPEG);//输出影片图片格式

        // 设置预览角度
        mCamera.setDisplayOrientation(90);
        // All parameter changes take effect here, before the preview is attached.
        // setDisplayOrientation rotates only the preview and not the JPEG data, so onPictureTaken
        // rotates the result itself.
        mCamera.setParameters(params);
        try {
            mCamera.setPreviewDisplay(surfaceHolder);//设定使用的SurfaceHolder
            mCamera.startPreview();//开始预览
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转换照相机种类
     */
    public void changeCameraType() {
        final int numberOfCameras = Camera.getNumberOfCameras();
        // With a single camera this method does nothing. Otherwise the current camera is released
        // before the other one is opened, since one device cannot be opened twice.
        if (numberOfCameras > 1) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            // Toggles 0 and 1; any other value becomes 0.
            if (CAMERA_TYPE == 0) {
                CAMERA_TYPE = 1;
            } else {
                CAMERA_TYPE = 0;
            }

            initCamera(surfaceHolder, CAMERA_TYPE);
        }
    }

    /**
     * 点击照相按钮,拍照
     */
    public void takePicture() {
        takePicture(null);
    }

    public void takePicture(ITakePictureCallback iTakePictureCallback) {
        // This fragment receives the shutter and JPEG callbacks, and no raw callback is requested.
        // Passing null keeps whatever callback was stored earlier.
        mCamera.takePicture(this, null, this);
        if (iTakePictureCallback != null) {
            setIonTakePictureListener(iTakePictureCallback);
        }
    }

    private void setIonTakePictureListener(ITakePictureCallback iTakePictureCallback) {
        this.mITakePictureCallback = iTakePictureCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 如果SurfaceHolder被创建
        if (PermissionUtil.isLacksPermission(getActivity(), Manifest.permission.CAMERA)) {
            // Uses request code 210. On grant the camera opens with the holder stored by initView;
            // on denial nothing happens and no preview starts.
            PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, 210, new IPermissionsCallback2() {
                @Override
                public void onPermissionsGranted2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    initCamera(surfaceHolder, CAMERA_TYPE);
                }

                @Override
                public void onPermissionsDenied2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                }
            });
        } else {
            initCamera(holder, CAMERA_TYPE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 如果SurfaceHolder格式更改
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 如果SurfaceHolder被销毁
        if (mCamera != null) {
            // Clears the preview callback before stopping and releasing. Nulling mCamera makes
            // onPause, onResume and onDestroy skip it.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();//首先调用stopPreview()方法使预览失效(仅仅是预览)
            mCamera.release();//释放Camera对象
            mCamera = null;
        }
    }

    @Override
    public void onShutter() {
        // 照相时回调
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // 拍照的图片
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (CAMERA_TYPE == 0) {
            // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full decoded bitmap, so
            // bitmap must not be used after this call.
            final Bitmap backBitmap =
                    ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / THUMB_NUM,
                            bitmap.getHeight() / THUMB_NUM, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // The back image is rotated 90 degrees, the same angle given to the preview display.
            final Bitmap newBackBitmap = ImageUtil.getRotateBitmap(backBitmap, 90.0f);
            if (mITakePictureCallback != null) {
                mITakePictureCallback.onTakeBack(newBackBitmap);
            }
        } else {
            final Bitmap thumbFrontBitmap =
                    ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / THUMB_NUM,
                            bitmap.getHeight() / THUMB_NUM, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // The front image goes through getChangeBitmap with -90 and the pair (-1, 1) instead
            // of the plain rotation used for the back camera.
            final Bitmap frontBitmap = ImageUtil.getChangeBitmap(thumbFrontBitmap, -90.0f, -1.0f, 1.0f);
            if (mITakePictureCallback != null) {
                mITakePictureCallback.onTakeFront(frontBitmap);
            }
        }

        // The camera stops its preview after a picture is taken, so it is restarted here to keep
        // showing frames.
        camera.startPreview();//拍摄后重新开启预览
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the preview stops; the camera stays open so onResume can reconnect and restart it.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCamera != null) {
            try {
                // reconnect regains the camera in case another process used it; an IOException is
                // printed and the preview stays off.
                mCamera.reconnect();
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If surfaceDestroyed already released the camera, mCamera is null and nothing happens
        // here.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            System.gc();
            System.runFinalization();
        }
    }

}
