package com.zenvotix.appcross.util.file;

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
import com.zenvotix.appcross.util.permissions.PermissionUtil2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil2 {

    public static final String UPLOAD_PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/upload_photos_new/";
    //如果要保存的目录是DCIM
    public static final String CAMERA_PHOTO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";

    /**
     * Uses JPEG quality 20 and saves into UPLOAD_PHOTO_DIR.
     */
    public static String saveBitmap(BaseActivity baseActivity, Bitmap b) {
        return saveBitmap(baseActivity, b, 20);
    }

    /**
     * @return jpg图片文件被所保存的位置
     */
    public static String saveBitmap(Context context, Bitmap b, int cRate) {
        String pathPhotoName = saveLocal(context, b, UPLOAD_PHOTO_DIR, cRate);
        LogUtil.d("GAME_PHOTO_PATH", pathPhotoName);
        return pathPhotoName;

    }


    /**
     * 刷新DCIM
     *
     * @param context 传入上下文
     */
    private static void refreshDCIM(Context context) {
        // From KITKAT on, only the DCIM directory is scanned. Older versions broadcast
        // media-mounted for the whole external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * 根据时间戳创建文件名
     *
     * @return 文件名
     */
    private static String getPhotoName() {
        Date date = new Date(System.currentTimeMillis());
        // IMG is quoted as a literal. Names only go down to the second, so two saves in the same
        // second get the same name and the later one overwrites the earlier.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }


    public static String saveLocal(Context context, Bitmap mBitmap, String saveDir, int cRate) {
        // A missing permission only shows a toast. Saving still goes ahead.
        if (PermissionUtil2.isLacksPermission2(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                || PermissionUtil2.isLacksPermission2(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(context, "请开启应用读写SD卡的权限", Toast.LENGTH_LONG).show();
        }
        // Returns null when storage is not mounted or the file can't be written, so callers must handle null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "未检测到SD卡!", Toast.LENGTH_LONG).show();
            return null;
        }
        String pathPhotoName = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File dir = new File(saveDir);
        if (!dir.exists()) {
            // The result of mkdirs is ignored. A failed create shows up later as the caught
            // FileNotFoundException, and null is returned.
            dir.mkdirs();
        }
        // 首先保存文件
        pathPhotoName = saveDir + getPhotoName();
        try {
            fos = new FileOutputStream(pathPhotoName);
            bos = new BufferedOutputStream(fos);
            // cRate is JPEG quality from 0 to 100. The boolean result of compress is not checked.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, cRate, bos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            pathPhotoName = null;
        } finally {
            // 关闭流
            try {
                // Closing bos also closes fos, so the fos flush and close after it have no further
                // effect.
                if (bos != null) {
                    bos.flush();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.flush();
                }
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the write succeeded.
        refreshDCIM(context);

        return pathPhotoName;
    }


}
