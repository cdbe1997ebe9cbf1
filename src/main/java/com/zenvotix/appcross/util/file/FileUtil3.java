package com.zenvotix.appcross.util.file;

public final class FileUtil3 {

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
