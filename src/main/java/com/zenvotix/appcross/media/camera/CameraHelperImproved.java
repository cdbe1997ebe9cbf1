/*
 * Lets the user supply one photo, either shot with the camera or picked from local storage, then
 * crops it and saves a JPEG-compressed copy for upload. beginCameraDialog shows a bottom sheet
 * whose buttons start the camera or the picker; they start from the fragment when one was given,
 * so results reach it, and from the activity otherwise. The host's onActivityResult must then call
 * takePhotoOnActivityResult or nativePhotoOnActivityResult, which start cropping. After the crop
 * returns, it must call cropPhotoOnActivityResult, which decodes the cropped image, writes the
 * compressed copy and shows it in the optional ImageView. unCompressedPath and compressedPath
 * carry the two file locations between these calls.
 */
package com.zenvotix.appcross.media.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvotix.appcross.R;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.fragments.BaseFragment;
import com.zenvotix.appcross.media.camera.crop.Crop;
import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.util.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraHelperImproved implements View.OnClickListener
{
   private BaseActivity mBaseActivity = null;

   private ImageView resultView = null;

   private AlertDialog dialog = null;
   private String compressedPath = null;//照片保存本地路径(压缩后)
   private BaseFragment mBaseFragment = null;

   /*常量*/
   public static final String CAMERA_PHOTO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";//相机拍照后照片保存路径(原始图片)
   public static final String UPLOAD_PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/upload_photos/";//上传照片本地保存路径(压缩过)

   private String unCompressedPath = null;//未压缩图片本地保存路径
   /**
    * Request codes are read from integer resources in the constructor. They are static, so each
    * new instance overwrites them, and they read 0 until one has been built. The host compares its
    * requestCode against them to choose the matching OnActivityResult method.
    */
   public static int TAKE_IMPROVED = 0;
   public static int NATIVE_IMPROVED = 0;
   public static int CROP_IMPROVED = 0;
   public static int CAMERA_ERROR = 0;

   /**
    * Crop aspect ratio: 4 and 3 give a 4:3 frame, while 4 and 0 (either side 0) give a square one.
    */
   private int x = 0;
   private int y = 0;

   public CameraHelperImproved(BaseActivity baseActivity, BaseFragment baseFragment, int imageX, int imageY)
   {
      mBaseActivity = baseActivity;
      mBaseFragment = baseFragment;
      // One dialog is created here and reused by every beginCameraDialog call.
      dialog = new AlertDialog.Builder(mBaseActivity).create();
      TAKE_IMPROVED = mBaseActivity.getResources().getInteger(R.integer.camera_take_photo_improved);
      NATIVE_IMPROVED = mBaseActivity.getResources().getInteger(R.integer.camera_native_photo_improved);
      CROP_IMPROVED = mBaseActivity.getResources().getInteger(R.integer.camera_crop_photo_improved);
      CAMERA_ERROR = mBaseActivity.getResources().getInteger(R.integer.camera_error);
      x = imageX;
      y = imageY;
   }

   public String getCompressedPath()
   {
      return compressedPath;
   }

   public String getUnCompressedPath()
   {
      return unCompressedPath;
   }

   /**
    * 打开底部发布图片框，且默认无返回图
    */
   public void beginCameraDialog()
   {
      beginCameraDialog(null);
   }

   /**
    * 打开底部发布图片框
    *
    * @param resultView 返回图片需要加载的ImageView
    */
   public void beginCameraDialog(ImageView resultView)
   {
      this.resultView = resultView;
      dialog.show();
      // The content view is set after show() because an AlertDialog installs its own layout when
      // it is first shown, which would replace a view set earlier.
      dialog.getWindow().setContentView(R.layout.camera_dialog);
      Window window = dialog.getWindow();
      window.setGravity(Gravity.BOTTOM);
      window.setWindowAnimations(R.style.animPhotoBottom);//添加动画
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//清除window背景色
      WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
      p.width = WindowManager.LayoutParams.MATCH_PARENT;
      // Assigning flags replaces all flags the window had, leaving only the dim, and 0.5f darkens
      // the content behind by half.
      p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      p.dimAmount = 0.5f;//设置黑暗度
      window.setAttributes(p);
      // Each button routes back to onClick below.
      window.findViewById(R.id.photodialog_btn_cancel).setOnClickListener(this);
      window.findViewById(R.id.photodialog_btn_take).setOnClickListener(this);
      window.findViewById(R.id.photodialog_btn_native).setOnClickListener(this);
   }

   /**
    * 拍照上传
    */
   private void takePhoto()
   {
      String photoName = getPhotoName();
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera app writes the full-size image to this file under DCIM/Camera. Its path is kept
      // because takePhotoOnActivityResult receives no intent and rebuilds the crop source from
      // this path.
      File photoFile = new File(CAMERA_PHOTO_DIR, photoName);
      Uri uri = Uri.fromFile(photoFile);
      unCompressedPath = uri.getPath();
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      if(mBaseFragment == null)
      {
         // Starting from the fragment instead makes the result arrive in the fragment's
         // onActivityResult; the code read here equals TAKE_IMPROVED.
         mBaseActivity.startActivityForResult(intent, mBaseActivity.getResources().getInteger(R.integer.camera_take_photo_improved));
      }
      else
      {
         mBaseFragment.startActivityForResult(intent, mBaseActivity.getResources().getInteger(R.integer.camera_take_photo_improved));
      }
   }

   /**
    * 本地选择
    */
   private void nativePhoto()
   {
      if(resultView != null)
      {
         // Clears any earlier preview before a new image is chosen.
         resultView.setImageDrawable(null);
      }
      if(mBaseFragment == null)
      {
         Crop.pickImage(mBaseActivity);
      }
      else
      {
         Crop.pickImage(mBaseActivity, mBaseFragment);
      }
   }

   /**
    * 保存发图图片本地转换（压缩）
    *
    * @param bitmap 要保存的Bitmap
    *
    * @return 保存的路径
    */
   private String saveLocal(Bitmap bitmap)
   {
      //存储
      String sdStatus = Environment.getExternalStorageState();
      String photoName;
      // Without mounted external storage nothing is written and null is returned, so the caller's
      // compressedPath becomes null.
      if(!sdStatus.equals(Environment.MEDIA_MOUNTED))
      {
         Toast.makeText(mBaseActivity, "未检测到SD卡!", Toast.LENGTH_LONG).show();
         return null;
      }
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      File file = new File(UPLOAD_PHOTO_DIR);
      // mkdirs also creates missing parent folders. Its result is not checked, so a failure
      // surfaces as FileNotFoundException below.
      if(!file.exists())
      {
         file.mkdirs();// 创建文件夹
      }
      // The name is generated anew here, independent of the name used for the camera file in
      // takePhoto.
      photoName = UPLOAD_PHOTO_DIR + getPhotoName();
      try
      {
         fos = new FileOutputStream(photoName);
         bos = new BufferedOutputStream(fos);
         // Quality comes from an integer resource on JPEG's 0-100 scale, and a lower value gives a
         // smaller file.
         bitmap.compress(Bitmap.CompressFormat.JPEG, mBaseActivity.getResources().getInteger(R.integer.camera_compress_code), bos);// 把数据写入文件
      }
      catch(FileNotFoundException e)
      {
         e.printStackTrace();
         // Nothing was written, so null is returned, as when storage is not mounted.
         photoName = null;
      }
      finally
      {
         try
         {
            // The buffered stream is flushed before closing so bytes still in its buffer reach the
            // file. An IOException here is only printed, and the path is still returned.
            if(bos != null)
            {
               bos.flush();
            }
            if(bos != null)
            {
               bos.close();
            }
            if(fos != null)
            {
               fos.flush();
            }
            if(fos != null)
            {
               fos.close();
            }
         }
         catch(IOException e)
         {
            e.printStackTrace();
         }
      }
      return photoName;
   }

   /**
    * 获取裁剪之后的图片路径
    * @param resultCode 结果代码
    * @param result 结果
    */
   private void handleCrop(int resultCode, Intent result)
   {
      // Only RESULT_OK loads the image. A cancelled crop matches neither branch and leaves
      // compressedPath and the preview as they were.
      if(resultCode == Activity.RESULT_OK)
      {
         try
         {
            // Decodes the cropped file written to the destination chosen in beginCrop; the same
            // Bitmap is both saved and shown.
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(mBaseActivity.getContentResolver(), Crop.getOutput(result));
            compressedPath = saveLocal(originalBitmap);
            if(resultView != null)
            {
               resultView.setImageBitmap(originalBitmap);
            }
         }
         catch(IOException e)
         {
            e.printStackTrace();
            // The cropped image could not be loaded, so the previous photo's path is not kept.
            compressedPath = null;
         }
      }
      else if(resultCode == Crop.RESULT_ERROR)
      {
         LogUtil.d("CAMERA_IMPROVED_ERROR", Crop.getError(result).getMessage());
      }
   }

   /**
    * 开始裁剪
    * @param source
    */
   private void beginCrop(Uri source)
   {
      // A fixed cache file, so each crop overwrites the previous cropped image.
      Uri destination = Uri.fromFile(new File(mBaseActivity.getCacheDir(), "cropped"));
      if(mBaseFragment == null)
      {
         // Both sides must be non-zero for a custom ratio; otherwise the crop falls back to
         // square.
         if(x != 0 && y != 0)
         {
            Crop.of(source, destination).withAspect(x, y).start(mBaseActivity);
         }
         else
         {
            Crop.of(source, destination).asSquare().start(mBaseActivity);
         }
      }
      else
      {
         if(x != 0 && y != 0)
         {
            // Passing the fragment makes the crop result come back to the fragment.
            Crop.of(source, destination).withAspect(x, y).start(mBaseActivity, mBaseFragment);
         }
         else
         {
            Crop.of(source, destination).asSquare().start(mBaseActivity, mBaseFragment);
         }
      }
   }

   /**
    * Call after the camera returns. It needs takePhoto to have set unCompressedPath in this same
    * instance.
    */
   public void takePhotoOnActivityResult()
   {
      Uri source = Uri.fromFile(new File(unCompressedPath));
      beginCrop(source);
   }

   /**
    * Call after the picker returns; the picked image's URI becomes the crop source.
    */
   public void nativePhotoOnActivityResult(Intent data)
   {
      beginCrop(data.getData());
   }

   /**
    * Call after the crop returns, whatever its result. The gallery refresh runs after every crop
    * result so the new camera photo shows up in DCIM.
    */
   public void cropPhotoOnActivityResult(int resultCode, Intent data)
   {
      handleCrop(resultCode, data);
      refreshDCIM();
   }

   /**
    * 获取照片名
    */
   private String getPhotoName()
   {
      // Uses the IMG prefix and jpg extension; the rest of the name comes from the current time
      // via FileUtil.
      return FileUtil.getFileNameByTime("IMG", "jpg");
   }

   @Override
   public void onClick(View v)
   {
      int id = v.getId();
      //取消
      if(id == R.id.photodialog_btn_cancel)
      {
         dialog.dismiss();
      }
      else if(id == R.id.photodialog_btn_take)//拍照
      {
         // The dialog is dismissed only after the capture or picker intent has been started.
         takePhoto();
         dialog.dismiss();
      }
      else if(id == R.id.photodialog_btn_native)//本地
      {
         nativePhoto();
         dialog.dismiss();
      }
   }

   /**
    * 通知媒体库刷新相册
    */
   private void refreshDCIM()
   {
      // From Android 4.4 only the DCIM directory is scanned. Older versions broadcast
      // ACTION_MEDIA_MOUNTED for the whole external storage root to trigger a rescan.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//4.4以上
      {
         MediaScannerConnection.scanFile(mBaseActivity, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
      }
      else
      {
         mBaseActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
      }
   }
}
