/*
 * Writes a download response body to a file on a background thread, then on the main thread
 * reports the saved path and closes the loader. execute must receive four arguments in the order
 * given in the class comment, because doInBackground casts them by position. If writing fails, the
 * partial file is deleted and null is returned, so onPostExecute skips the success hook but still
 * ends the request.
 */
package com.zenvotix.appcross.net;

import android.os.AsyncTask;

import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.util.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 把下载的响应体写入SD卡根目录下的下载目录，参数依次为：目录、扩展名、ResponseBody、文件名（可为null）
 */
final class SaveFileTask extends AsyncTask<Object, Void, File> {

    // 未指定目录时的下载目录
    private static final String DEFAULT_DOWNLOAD_DIR = "down_loads";

    private final IRequest mIRequest;
    private final ISuccess mISuccess;

    SaveFileTask(IRequest iRequest, ISuccess iSuccess) {
        this.mIRequest = iRequest;
        this.mISuccess = iSuccess;
    }

    @Override
    protected File doInBackground(Object... params) {
        String downloadDir = (String) params[0];
        final String extension = (String) params[1];
        final ResponseBody body = (ResponseBody) params[2];
        final String name = (String) params[3];
        // A null directory and an empty one both fall back to the default directory.
        if (downloadDir == null || downloadDir.isEmpty()) {
            downloadDir = DEFAULT_DOWNLOAD_DIR;
        }
        // 未给文件名时以时间和扩展名命名
        final File file = name == null
                ? FileUtil.createFileByTime(downloadDir, "DOWN", extension)
                : new File(FileUtil.createDir(downloadDir), name);
        final byte[] buffer = new byte[4096];
        try (InputStream is = body.byteStream();
             OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            LogUtil.e("SAVE_FILE", file.getPath() + " -> " + e);
            // Only the failure path deletes the file; the null result is what makes onPostExecute
            // skip mISuccess.
            file.delete();
            return null;
        } finally {
            // Runs on success and on failure, so the response body is closed whatever happens to
            // the file.
            body.close();
        }
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (file != null && mISuccess != null) {
            mISuccess.onSuccess(file.getPath());
        }
        // Runs even when saving failed, so a loader started for the request is always closed.
        if (mIRequest != null) {
            mIRequest.onRequestEnd();
        }
    }
}
