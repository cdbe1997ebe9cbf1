package com.zenvotix.appcross.util.file;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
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
     * 在SD卡根目录下创建目录（含上级目录）
     *
     * @param sdcardDirName 相对于SD卡根目录的目录名
     * @return 该目录
     */
    public static File createDir(String sdcardDirName) {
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
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String name = timeFormatHeader + "_" + dateFormat.format(new Date());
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
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * @return 按扩展名得到的MIME类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String filePath) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(filePath).toLowerCase(Locale.ROOT));
        return mime == null ? "application/octet-stream" : mime;
    }
}
