/*
 * Lets the user take a photo or pick one from the gallery through a dialog at the bottom of the
 * screen, crop it to a square if wanted, save a JPEG copy under upload_photos and show it in an
 * optional ImageView. beginCameraDialog shows the dialog, and onClick launches the camera or
 * picker from the activity, or from the fragment when one was given, so the result reaches that
 * component. Its onActivityResult must call the matching handler here, which either launches the
 * crop intent or decodes and saves the image at once. currentPhotoName is set when an intent is
 * launched and read when the result is handled and saved, so both steps must run on the same
 * instance. getPhotoLocalPath returns the saved copy's path afterwards.
 */
package com.zenvotix.appcross.media.camera;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvotix.appcross.R;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.util.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、裁剪图片 封装
 */
public class CameraHelper implements View.OnClickListener {


    private BaseActivity mBaseActivity = null;

    /**
     * 当前照片名称
     */
    private String currentPhotoName = null;

    /**
     * 截图完毕后显示图片的imageView
     */
    private ImageView imageView = null;

    /**
     * 意图
     */
    private Intent intent = null;

    /**
     * 底部弹出的 选择框
     */
    private AlertDialog dialog = null;

    /**
     * 照片在本地的路径
     */
    private String photoLocalPath = null;

    /**
     * 若是在Fragment里调用，必须给这个字段 一个Fragment的引用
     */
    private Fragment fragment = null;

    /**
     * 资源
     */
    private Resources mResources = null;

    /**
     * The camera writes the full-size photo into this folder through EXTRA_OUTPUT, and the result
     * handlers read it back by currentPhotoName.
     */
    public static final String CAMERA_PHOTO_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";

    /**
     * Saved copies go here, and the trailing slash is needed because saveLocal appends the file
     * name directly.
     */
    public static final String UPLOAD_PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/upload_photos/";


    /**
     * 构造
     */
    public CameraHelper(BaseActivity baseActivity, Fragment fragment) {

        this.mBaseActivity = baseActivity;

        this.fragment = fragment;

        mResources = mBaseActivity.getResources();

        // One dialog is built here and reused; its content view and listeners are set again on
        // each call to beginCameraDialog.
        dialog = new AlertDialog.Builder(baseActivity).create();
    }

    /**
     * 构造
     */
    public CameraHelper(BaseActivity baseActivity) {
        // Without a fragment every launch goes through the activity, so results arrive in the
        // activity's onActivityResult.
        this(baseActivity, null);
    }


    /**
     * 返回照片名称
     */
    private String getPhotoName() {
        return FileUtil.getFileNameByTime("IMG", "jpg");
    }


    /**
     * 打开拍照对话框，内部没有截图完毕 显示图片的imageView
     */
    public void beginCameraDialog() {

        beginCameraDialog(null);
    }


    /**
     * 打开拍照对话框
     *
     * @param imageView 截图完毕后显示图片的imageView
     */
    public void beginCameraDialog(ImageView imageView) {
        this.imageView = imageView;
        // show comes before setting the content view because an AlertDialog installs its own
        // layout when first shown, which would replace a view set earlier.
        dialog.show();

        dialog.getWindow().setContentView(R.layout.camera_dialog);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 底部位置
        window.setWindowAnimations(R.style.animPhotoBottom); // 动画
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景颜色
        //自动适配屏幕
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The flags are assigned, not combined, so dim-behind becomes the only window flag; 0.5
        // darkens the screen behind the dialog by half.
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        View dialog_btn_cancel = window.findViewById(R.id.photodialog_btn_cancel); // 取消
        View dialog_btn_take = window.findViewById(R.id.photodialog_btn_take); // 拍照
        View dialog_btn_native = window
                .findViewById(R.id.photodialog_btn_native); // 本地相册

        // All three buttons share this one listener, and onClick tells them apart by view id.
        dialog_btn_cancel.setOnClickListener(this);
        dialog_btn_take.setOnClickListener(this);
        dialog_btn_native.setOnClickListener(this);
    }

    /**
     * dialog 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.photodialog_btn_cancel) { // 取消

            dialog.dismiss();

        } else if (viewId == R.id.photodialog_btn_take) { // 拍照

            // The launching component decides where the result is delivered, so with a fragment
            // the fragment's onActivityResult must call the handlers.
            if (fragment == null) {
                takePhoto();
            } else {
                takePhotoInFragment();
            }
            dialog.dismiss();

        } else if (viewId == R.id.photodialog_btn_native) { // 本地相册

            if (fragment == null) {
                nativePhoto();
            } else {
                nativePhotoInFragment();
            }
            dialog.dismiss();

        }
    }

    /**
     * 保存本地
     *
     * @return 保存到本地的全路径
     */
    private String saveLocal(Bitmap mBitmap) {
        String fileName = null;
        FileOutputStream fileOut = null;
        BufferedOutputStream bufOut = null;

        // Without mounted external storage a toast is shown and null is returned, leaving
        // photoLocalPath null for the caller.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(mBaseActivity, "未检测到SD卡!", Toast.LENGTH_LONG).show();
            return fileName;
        }

        File file = new File(UPLOAD_PHOTO_DIR);

        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }

        // The copy reuses the name picked when the intent was launched, so saving twice for one
        // launch overwrites the same file.
        fileName = UPLOAD_PHOTO_DIR + currentPhotoName;

        try {
            fileOut = new FileOutputStream(fileName);
            bufOut = new BufferedOutputStream(fileOut);
            // The bitmap is always written as JPEG at quality 100, whatever its source format.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Nothing was written, so no path is returned.
            fileName = null;
        } finally {
            try {
                // Closing the buffered stream first pushes its buffered bytes into the file stream
                // before that stream is closed too.
                if (bufOut != null) {
                    bufOut.flush();
                    bufOut.close();
                }
                if (fileOut != null) {
                    fileOut.flush();
                    fileOut.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // A new name is stored for each launch so the result handler can find the file the camera
        // writes.
        currentPhotoName = getPhotoName();

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 创建 存放照片的File
        File tempFile = new File(CAMERA_PHOTO_DIR,
                currentPhotoName);

        // 转换为Uri
        Uri uri = Uri.fromFile(tempFile);

        /**
         *  照相成功后 返回data为null 需指定Uri存放
         */
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // The request code comes from the camera_take_photo integer resource, and the host has to
        // compare its result against the same value.
        mBaseActivity.startActivityForResult(intent,
                mResources.getInteger(R.integer.camera_take_photo));

    }

    /**
     * 拍照 Fragment
     */
    private void takePhotoInFragment() {
        currentPhotoName = getPhotoName();

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 创建 存放照片的File
        File tempFile = new File(CAMERA_PHOTO_DIR,
                currentPhotoName);

        // 转换为Uri
        Uri uri = Uri.fromFile(tempFile);

        /**
         *  照相成功后 返回data为null 需指定Uri存放
         */
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);


        fragment.startActivityForResult(intent,
                mResources.getInteger(R.integer.camera_take_photo));
    }



    /**
     * 本地相册
     */
    private void nativePhoto() {
        // The picker returns its own URI, so this name is used only for the saved copy in
        // upload_photos.
        currentPhotoName = getPhotoName();

        intent = new Intent(Intent.ACTION_PICK, null);

        // ACTION_PICK on the external images content URI opens the gallery limited to images.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        mBaseActivity.startActivityForResult(intent, mResources.getInteger(R.integer.camera_native_photo));

    }


    /**
     * 本地相册 Fragment
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void nativePhotoInFragment() {
        currentPhotoName = getPhotoName();

        intent = new Intent(Intent.ACTION_PICK, null);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        fragment.startActivityForResult(intent, mResources.getInteger(R.integer.camera_native_photo));

    }


    /**
     * 裁剪照片 Fragment
     */
    public void cropPhotoInFragment(Uri uri) {

        intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // x:y=1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪的图片尺寸
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        // return-data asks the crop activity to send the cropped bitmap back in the result extras
        // under "data", which cropPhotoOnActivityResult reads, instead of writing a file.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//去除人脸检测

        fragment.startActivityForResult(intent, mResources.getInteger(R.integer.camera_crop_photo));
    }

    /**
     * 裁剪照片
     */
    public void cropPhoto(Uri uri) {

        intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // x:y=1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪的图片尺寸
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//去除人脸检测

        mBaseActivity.startActivityForResult(intent, mResources.getInteger(R.integer.camera_crop_photo));

    }


    /**
     * 行为 CAMERA_TAKE_PHOTO
     */
    public void takePhotoOnActivityResult() {
        // The path is rebuilt from currentPhotoName, which takePhoto or takePhotoInFragment set on
        // this same instance.
        File tempFile = new File(CAMERA_PHOTO_DIR + currentPhotoName);

        if (fragment == null) {

            cropPhoto(Uri.fromFile(tempFile));

        } else {

            cropPhotoInFragment(Uri.fromFile(tempFile));
        }
    }


    /**
     * 行为 拍照后 不裁剪
     */
    public void takePhotoOnActivityResultWithoutCrop() {
        File tempFile = new File(CAMERA_PHOTO_DIR + currentPhotoName);

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(tempFile);
        } catch (FileNotFoundException e) {
            // No photo was taken, so photoLocalPath is left unchanged.
            e.printStackTrace();
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder rounds a sample size of 10 down to 8, so a 4000x3000 photo decodes to
        // 500x375, a 64th of the pixels, which keeps memory use low.
        options.inSampleSize = 10;
        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The saved copy is this downsampled bitmap, not the camera's full-size file.
        photoLocalPath = saveLocal(bitmap);

        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }

        /**
         * 把该文件插入到媒体库中，这样我们在图片管理器中就能看到该照片。若只是上传照片，这步无所谓
         */
        refreshDCIM();
    }


    /**
     * 行为 CAMERA_NATIVE_PHOTO
     */
    public void nativePhotoOnActivityResult(Intent data) {
        if (fragment == null) {
            // data.getData() is the content URI of the picked image and goes straight to the crop
            // intent.
            cropPhoto(data.getData()); //调用系统截图功能
        } else {
            cropPhotoInFragment(data.getData());
        }
    }


    /**
     * 行为 从本地相册选取后 不裁剪
     */
    public void nativePhotoOnActivityResultWithoutCrop(Intent data) {
        Bitmap bitmap = null;

        //获得图片的uri
        Uri uri = data.getData();

        // Only the DATA column is asked for; it holds the image's file path on disk, which is then
        // opened as a plain file.
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = mBaseActivity.getContentResolver().query(uri, proj, null, null, null);

        // A null cursor means nothing is decoded or saved, and photoLocalPath keeps its earlier
        // value.
        if (cursor != null) {

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            // 获取照片路径
            String path = cursor.getString(column_index);
            cursor.close();

            File tempFile = new File(path);

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(tempFile);
            } catch (FileNotFoundException e) {
                // The picked file can't be read, so photoLocalPath is left unchanged.
                e.printStackTrace();
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 10;
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            photoLocalPath = saveLocal(bitmap);

            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }

            /**
             * 把该文件插入到媒体库中，这样我们在图片管理器中就能看到该照片
             */
            refreshDCIM();
        }

    }


    /**
     * 行为 CROP_PHOTO
     */
    public void cropPhotoOnActivityResult(Intent data) {
        // A null intent, as when cropping is cancelled, leaves every field unchanged.
        if (data != null) {
            Bundle bundle = data.getExtras();
            Bitmap mBitmap = bundle.getParcelable("data");

            if (mBitmap != null) {

                int width = mBitmap.getWidth();
                // Any width other than 400 goes through extractThumbnail, which scales and
                // center-crops to 400x400; a 340x340 crop result, for example, is scaled up to
                // 400x400.
                if (width != 400) {
                    mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 400, 400);
                }

                photoLocalPath = saveLocal(mBitmap);

                if (imageView != null) {
                    imageView.setImageBitmap(mBitmap);
                }

                // 把该文件插入到媒体库中，这样我们在图片管理器中就能看到该照片。若只是上传照片，这步无所谓
                refreshDCIM();
            }
        }
    }


    /**
     * 返回照片在本地路径
     */
    public String getPhotoLocalPath() {
        // This is null until a result has been saved, and also when storage was not mounted or the
        // file could not be written.
        return photoLocalPath;
    }

    /**
     * 刷新系统图库
     */
    private void refreshDCIM() {

        // KITKAT之后
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // From KitKat on, only the DCIM folder path is passed to the media scanner.
            MediaScannerConnection.scanFile(mBaseActivity,
                    new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()},
                    null, null);

        } else {
            // Before KitKat, a media-mounted broadcast for the whole external storage makes the
            // system rescan it.
            mBaseActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
