/*
 * Resolves paths under the external storage root, builds time-based file names, reads extensions
 * and MIME types from paths or URLs, and saves bitmaps as JPEG files. createDir and
 * createFileByTime share one rule: directory names are relative to the storage root and are
 * created with their parents on demand. saveLocal is the main write path: it checks permissions
 * and the mount state, writes the JPEG under a time-based name, and then asks for a DCIM refresh.
 * getExtension feeds getMimeType, and the network code uses both for uploads and downloads.
 */
package com.zenvotix.appcross.util.file;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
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

/**
 * 文件工具，目录名均相对于SD卡根目录
 */
public final class FileUtil {

    // SD卡根目录
    private static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getPath();
    // WebView缓存目录
    public static final String WEB_CACHE_DIR = SDCARD_DIR + "/app_web_cache/";

    /**
     * Absolute path with a trailing slash, which is needed because saveLocal appends the file name
     * to it directly.
     */
    public static final String UPLOAD_PHOTO_DIR = SDCARD_DIR + "/upload_photos_new/";
    //如果要保存的目录是DCIM
    public static final String CAMERA_PHOTO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";

    /**
     * 在SD卡根目录下创建目录（含上级目录）
     *
     * @param sdcardDirName 相对于SD卡根目录的目录名
     * @return 该目录
     */
    public static File createDir(String sdcardDirName) {
        // mkdirs also creates missing parents, and its result is not checked, so a failure shows
        // up only when a file is written; for example, "down_loads" resolves to the storage root
        // plus "/down_loads".
        File dir = new File(SDCARD_DIR + "/" + sdcardDirName + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 在SD卡根目录下的目录中以时间命名一个文件（文件本身不创建）
     */
    public static File createFileByTime(String sdcardDirName, String timeFormatHeader, String extension) {
        return new File(createDir(sdcardDirName), getFileNameByTime(timeFormatHeader, extension));
    }

    /**
     * @return 形如 IMG_20240101_120000.jpg 的文件名
     */
    public static String getFileNameByTime(String timeFormatHeader, String extension) {
        // Seconds are the finest unit, so the header "DOWN" with the extension "apk" gives
        // "DOWN_", then the date and time down to the second, then ".apk".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String name = timeFormatHeader + "_" + dateFormat.format(new Date());
        // A null or empty extension gives a name with no dot at all.
        return extension == null || extension.isEmpty() ? name : name + "." + extension;
    }

    /**
     * @return 路径或URL中文件名的扩展名（不含点），没有时为空串
     */
    public static String getExtension(String filePath) {
        // 去掉查询串与锚点
        String name = filePath.split("[?#]", 2)[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, so "b.tar.gz" gives "gz", "a." gives "" and
        // ".rc" gives "rc".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * @return 按扩展名得到的MIME类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String filePath) {
        // Lowercased so that "PHOTO.JPG" and "photo.jpg" both look up the key "jpg".
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(filePath).toLowerCase(Locale.ROOT));
        return mime == null ? "application/octet-stream" : mime;
    }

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
        // Null when saveLocal could not write the file, and that null is logged as is.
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
        // Names only go down to the second, so two saves in the same second get the same name
        // and the later one overwrites the earlier.
        return getFileNameByTime("IMG", "jpg");
    }


    /**
     * Writes mBitmap as a JPEG named by getPhotoName inside saveDir and returns the full path.
     * saveDir is joined by plain concatenation, so it must end with a separator; UPLOAD_PHOTO_DIR,
     * for example, yields ".../upload_photos_new/IMG_<time>.jpg". cRate is passed on as the JPEG
     * quality. refreshDCIM runs only after the streams are closed.
     */
    public static String saveLocal(Context context, Bitmap mBitmap, String saveDir, int cRate) {
        // A missing permission only shows a toast. Saving still goes ahead.
        if (PermissionUtil.isLacksPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                || PermissionUtil.isLacksPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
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

    /**
     * 从下载地址中取文件名（去掉查询串）
     *
     * @return 文件名，地址中没有时为null
     */
    public static String getDownloadFileName(String url) {
        if (url == null) {
            return null;
        }
        // 去掉查询串与锚点
        String path = url.split("[?#]", 2)[0];
        int slash = path.lastIndexOf('/');
        int host = path.indexOf("://");
        // 只有主机名而没有路径时没有文件名
        if (host >= 0 && slash < host + 3) {
            return null;
        }
        String name = path.substring(slash + 1);
        return name.isEmpty() ? null : name;
    }
}
