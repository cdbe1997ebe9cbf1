/*
 * Writes a Bitmap as a JPEG into a directory on external storage and returns the path of the
 * written file, or null when storage is not mounted or the file cannot be opened. The saveBitmap
 * overloads fix the directory to UPLOAD_PHOTO_DIR and log the result. saveLocal does the work: it
 * names the file from the current time, writes it, and then asks the system to rescan the gallery
 * through refreshDCIM. Missing storage permissions only show a toast, and the write is still
 * attempted.
 */
package com.renvafen.zanzuanshi.games;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.permissions.PermissionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    /**
     * Both directories end with "/", which saveLocal relies on when it appends the file name.
     */
    public static final String UPLOAD_PHOTO_DIR =
        Environment.getExternalStorageDirectory().getPath() + "/upload_photos_new/";
    public static final String CAMERA_PHOTO_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getPath() + "/Camera/";

    /**
     * Uses JPEG quality 20 on the 0 to 100 scale of Bitmap.compress, which gives a small file with
     * less detail.
     */
    public static String saveBitmap(BaseActivity mActivity, Bitmap b) {
        return saveBitmap(mActivity, b, 20);
    }

    /**
     * Returns whatever saveLocal returns, so the result is null when the SD card is not mounted or
     * the file could not be opened.
     */
    public static String saveBitmap(Context mActivity, Bitmap b, int quality) {
        String pathName = saveLocal(mActivity, b, UPLOAD_PHOTO_DIR, quality);

        LogUtil.d("GAME_PHOTO_PATH", pathName);

        return pathName;
    }

    /**
     * 刷新相册，以便自动导入
     */
    private static void refreshDCIM(Context activity) {
        // From KITKAT on, the public DCIM directory is handed to MediaScannerConnection with no
        // MIME types and no callback. Older versions instead broadcast ACTION_MEDIA_MOUNTED for
        // the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 判断SDK版本是不是4.4或者高于4.4
            String[] paths = new String[]{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .getPath()
            };
            MediaScannerConnection.scanFile(
                    activity, paths, null, null);
        } else {
            final Intent intent;
            intent =  new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            activity.sendBroadcast(intent);
        }
    }

    /**
     * description:获取当前的照片名
     */
    private static String getPhotoName() {
        // 获取当前时间
        Date d = new Date(System.currentTimeMillis());
        // 转换时间格式
        SimpleDateFormat sd = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        // 得到当前时间字符串
        String date = sd.format(d);
        // 扩展名
        String exs = ".jpg";
        // Names have one-second resolution, so two saves within the same second into the same
        // directory get the same name, and the second write replaces the first file.
        return date + exs;
    }

    /**
     * 保存bitmap到本地
     * @param mContext
     * @param mBitmap
     * @param dirPath 保存目录
     * @param quality 压缩质量
     * @return  保存的路径
     */
    public static String saveLocal(Context mContext, Bitmap mBitmap, String dirPath, int quality) {

        String fileSDPath = null;
        Context context = mContext;

        // 对权限进行判断，缺少读写SD卡权限时提示
        if(PermissionUtil.isLacksPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                || PermissionUtil.isLacksPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // This is only a warning and execution continues. Without the permission, the
            // FileOutputStream below fails with FileNotFoundException and null is returned.
            Toast.makeText(context, "请开启应用读写SD卡的权限", Toast.LENGTH_LONG).show();
        }
        // 判断SDCard是否存在
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        // When storage is not mounted, both the write and the gallery refresh are skipped and
        // fileSDPath stays null.
        if (!sdCardExist) {
            Toast.makeText(context, "未检测到SD卡!", Toast.LENGTH_LONG).show();
        } else {


            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;

            File filePath = new File(dirPath);
            if (!filePath.exists()) {
                // If mkdirs cannot create the directory, opening the file below throws
                // FileNotFoundException and the method returns null.
                filePath.mkdirs();// 创建目录
            }

            // dirPath must end with a separator, as UPLOAD_PHOTO_DIR does.
            String filename = dirPath + getPhotoName();
            // The path is recorded before writing and dropped again if the file cannot be
            // created, so null is returned then.
            fileSDPath = filename;
            File file = new File(filename);//文件

            try {
                // 实例化文件输出流对象
                fileOutputStream = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bufferedOutputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileSDPath = null;
            } finally {
                // 关闭流
                try {
                    // Each stream is flushed and closed only if it was opened. An IOException here
                    // is printed, and the path already set is still returned.
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.flush();
                    }
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 刷新相册
            refreshDCIM(mContext);
        }
        return fileSDPath;
    }

}
