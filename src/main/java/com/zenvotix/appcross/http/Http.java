/*
 * Static entry points for asynchronous HTTP calls: get, post, put and delete go through
 * httpRequest, which starts an HttpTask, and download and upload go through httpFileRequest, which
 * starts an HttpFileTask. Each shorter overload passes null as the action listener. Both routes
 * first check NetworkUtil.isNetworkConnecting(). When it returns false, no task is created,
 * neither listener is called and only an error is logged, so a caller waiting for onHttpEnd gets
 * no signal. Each call builds its own task, so calls share no state.
 */
package com.zenvotix.appcross.http;

import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.network.NetworkUtil;

/**
 * HTTP访问
 */
public class Http {
    /**
     * Arguments go to execute in the order url, body, method, and body is null for GET and DELETE.
     */
    private static void httpRequest(HttpMethod httpMethod, String urlStr, String body, final IHttpResponseListener
            iHttpResponseListener, IHttpActionListener iHttpActionListener) {
        if (NetworkUtil.isNetworkConnecting()) { // 先判断网络连接
            HttpTask httpAsyncTask = new HttpTask(iHttpResponseListener, iHttpActionListener);
            httpAsyncTask.execute(urlStr, body, httpMethod);
        } else {
            LogUtil.e("Http", "没有网络连接");
        }
    }

    public static void get(String urlStr, IHttpResponseListener iHttpResponseListener, IHttpActionListener
            iHttpActionListener) {
        httpRequest(HttpMethod.GET, urlStr, null, iHttpResponseListener, iHttpActionListener);
    }

    /**
     * Passes null as the action listener and otherwise behaves like the three-argument get.
     */
    public static void get(String urlStr, IHttpResponseListener iHttpResponseListener) {
        get(urlStr, iHttpResponseListener, null);
    }

    public static void post(String urlStr, String body, IHttpResponseListener iHttpResponseListener, IHttpActionListener
            iHttpActionListener) {
        httpRequest(HttpMethod.POST, urlStr, body, iHttpResponseListener, iHttpActionListener);
    }

    public static void post(String urlStr, String body, IHttpResponseListener iHttpResponseListener) {
        post(urlStr, body, iHttpResponseListener, null);
    }

    public static void delete(String urlStr, IHttpResponseListener iHttpResponseListener, IHttpActionListener
            iHttpActionListener) {
        httpRequest(HttpMethod.DELETE, urlStr, null, iHttpResponseListener, iHttpActionListener);
    }

    public static void delete(String urlStr, IHttpResponseListener iHttpResponseListener) {
        delete(urlStr, iHttpResponseListener, null);
    }

    public static void put(String urlStr, String body, IHttpResponseListener iHttpResponseListener, IHttpActionListener
            iHttpActionListener) {
        httpRequest(HttpMethod.PUT, urlStr, body, iHttpResponseListener, iHttpActionListener);
    }

    public static void put(String urlStr, String body, IHttpResponseListener iHttpResponseListener) {
        put(urlStr, body, iHttpResponseListener, null);
    }

    /**
     * HttpFileTask.doInBackground casts its params by position (method, url, filePath,
     * tempFilePath), so this argument order must not change.
     */
    private static void httpFileRequest(HttpMethod httpMethod, String urlStr, String filePath, final String
            tempFilePath, IHttpResponseListener iHttpResponseListener, IHttpActionListener iHttpActionListener) {
        if (NetworkUtil.isNetworkConnecting()) { // 先判断网络连接
            HttpFileTask httpFileAsyncTask = new HttpFileTask(iHttpResponseListener, iHttpActionListener);
            httpFileAsyncTask.execute(httpMethod, urlStr, filePath, tempFilePath);
        } else {
            LogUtil.e("Http", "没有网络连接");
        }
    }

    /**
     * fileName travels as tempFilePath and is appended to filePath with no separator between them,
     * so filePath must end with one; for example "/data/dl/" plus "a.zip" writes /data/dl/a.zip.
     */
    public static void download(String urlStr, String filePath, final String fileName, IHttpResponseListener
            iHttpResponseListener, IHttpActionListener iHttpActionListener) {
        httpFileRequest(HttpMethod.DOWNLOAD, urlStr, filePath, fileName, iHttpResponseListener, iHttpActionListener);
    }

    public static void download(String urlStr, String filePath, final String fileName, IHttpResponseListener
            iHttpResponseListener) {
        download(urlStr, filePath, fileName, iHttpResponseListener, null);
    }

    /**
     * An upload has no target name, so tempFilePath is null, and the listener receives the
     * server's reply text rather than a file.
     */
    public static void upload(String urlStr, String filePath, IHttpResponseListener iHttpResponseListener,
                              IHttpActionListener iHttpActionListener) {
        httpFileRequest(HttpMethod.UPLOAD, urlStr, filePath, null, iHttpResponseListener, iHttpActionListener);
    }

    public static void upload(String urlStr, String filePath, IHttpResponseListener iHttpResponseListener) {
        upload(urlStr, filePath, iHttpResponseListener, null);
    }
}
