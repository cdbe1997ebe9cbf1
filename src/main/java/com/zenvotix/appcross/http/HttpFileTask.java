/*
 * Runs one file download or multipart upload on an AsyncTask worker and hands the outcome to
 * listeners on the UI thread. onPreExecute fires onHttpStart. doInBackground opens the connection
 * and picks downloadFile or uploadFile from the method argument, and each of these returns either
 * an HttpConfig status string or the server's reply text. onPostExecute logs the error statuses,
 * passes any other result to handleApiCalled, fires onHttpEnd and then clears the fields. The
 * connection field is shared by doInBackground and both worker methods, which run only after it is
 * set.
 */
package com.zenvotix.appcross.http;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Params are positional Objects, Progress is a download percentage, and Result is a status string
 * or reply text.
 */
public class HttpFileTask extends AsyncTask<Object, Integer, String> {
    public static final int BUFFER_SIZE = 4096;
    private static final String CHARSET = "UTF-8"; // 设置编码
    /**
     * 换行符，用于区分表单域的内容
     */
    private static final String CR_LF = "\r\n";
    /**
     * 用于区分表单区域的内容
     */
    private static final String TWO_DASHES = "--";
    /**
     * 分割符常量
     */
    private static final String BOUNDARY = "*****";
    /**
     * Set in doInBackground before either worker method runs, and both methods use it without a
     * null check.
     */
    private HttpURLConnection mHttpURLConnection = null;
    private IHttpResponseListener mIHttpResponseListener = null;
    private IHttpActionListener mIHttpActionListener = null;

    public HttpFileTask(IHttpResponseListener iHttpResponseListener, IHttpActionListener iHttpActionListener) {
        mIHttpResponseListener = iHttpResponseListener;
        mIHttpActionListener = iHttpActionListener;
    }

    // 文件下载
    private String downloadFile(String filePath, String tempFilePath) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        mHttpURLConnection.setDoInput(true);
        try {
            mHttpURLConnection.setRequestMethod(HttpConfig.GET);
            mHttpURLConnection.setRequestProperty(HttpConfig.CONTENT_TYPE_KEY, HttpConfig.CONTENT_TYPE_VAL);
            mHttpURLConnection.connect();
            // 得到输入流，准备读文件
            inputStream = mHttpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            // 文件保存位置
            File saveFile = new File(filePath);
            // mkdirs also creates missing parent folders. If the folder still cannot be made,
            // FileOutputStream throws and the method returns DOWNLOAD_ERROR.
            if (!saveFile.exists()) {
                saveFile.mkdirs(); // 文件夹不存在则创建该文件夹
            }
            File file = new File(filePath + tempFilePath);
            // 创建文件输出流
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // 获取文件长度
            final long fileLength = mHttpURLConnection.getContentLength();
            int total_length = 0;
            int onceRead;
            byte[] bytes = new byte[BUFFER_SIZE]; // 每次最多读取4K存入bytes数组
            while ((onceRead = bufferedInputStream.read(bytes)) != -1) {
                // A cancelled task stops copying and leaves a partial file on disk.
                if (isCancelled()) {
                    break;
                }
                total_length += onceRead;
                // Example: 2048 bytes read of 8192 gives 0.25 × 100 = 25. With a length of -1 the
                // value is negative and the check below drops it.
                int percent = (int) (((float) total_length / fileLength) * 100); // 计算下载百分比
                if (fileLength > 0) { // 无Content-Length时无法计算百分比
                    publishProgress(percent);
                }
                bufferedOutputStream.write(bytes, 0, onceRead);
            }
            // Flushing pushes the buffered tail into the file before the finally block closes the
            // wrappers and the raw streams.
            bufferedOutputStream.flush();
            fileOutputStream.flush();
            return HttpConfig.DOWNLOAD_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return HttpConfig.DOWNLOAD_ERROR;
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传文件时需要添加的参数添加到流中
     *
     * @param outputStream 输出流
     * @param params       参数 map集合
     */
    private void addParams(OutputStream outputStream, Map<String, String> params) throws IOException {
        // A null map writes nothing. Each entry becomes one form-data part: a boundary line, a
        // Content-Disposition header naming the key, a blank line, then the value and CRLF,
        // encoded with the platform default charset.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {

                StringBuilder tempParams = new StringBuilder();
                // 获取参数名与参数值
                String key = entry.getKey();
                String value = entry.getValue();
                // 表单字段的头字段
                tempParams.append(TWO_DASHES).append(BOUNDARY).append(CR_LF);
                tempParams.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(CR_LF)
                        .append(CR_LF);
                tempParams.append(value).append(CR_LF); // 参数内容，即key对应的value
                // 写入流中
                outputStream.write(tempParams.toString().getBytes());
            }
        }
    }

    // 上传文件，文件类型自动识别
    private String uploadFile(String filePath) {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            mHttpURLConnection.setRequestMethod(HttpConfig.POST);
            mHttpURLConnection.setDoInput(true); // 允许输入
            mHttpURLConnection.setDoOutput(true); // 允许输出
            // 设置请求头
            mHttpURLConnection.setRequestProperty("Charset", CHARSET);
            // 发送文件数据
            mHttpURLConnection.setRequestProperty("Accept", "*/*");
            // The boundary declared here must match the one written around the parts below, or the
            // server cannot split the body.
            mHttpURLConnection.setRequestProperty(HttpConfig.CONTENT_TYPE_KEY, "multipart/form-data; boundary=\"" +
                    BOUNDARY + "\"; charset=\"" + CHARSET + "\"");
            fileInputStream = new FileInputStream(new File(filePath));
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // getOutputStream connects implicitly, so every request property must already be set
            // before this line.
            outputStream = mHttpURLConnection.getOutputStream(); // 自动连接URL
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            StringBuilder tempParams = new StringBuilder();
            // Part header for the file: field name image, filename "head." plus the extension that
            // FileUtil gives for filePath, followed by the MIME type that FileUtil reports.
            tempParams.append(TWO_DASHES).append(BOUNDARY).append(CR_LF);
            tempParams.append("Content-Disposition:form-data;name=\"image\";filename=\"head.")
                    .append(FileUtil.getExtension(filePath)).append("\"").append(CR_LF);
            tempParams.append("Content-Type:").append(FileUtil.getMimeType(filePath)).append(CR_LF);
            tempParams.append(CR_LF);
            bufferedOutputStream.write(tempParams.toString().getBytes(CHARSET));
            int onceRead;
            byte[] bytes = new byte[BUFFER_SIZE]; // 每次读取4K到bytes内
            while ((onceRead = bufferedInputStream.read(bytes)) != -1) {
                if (isCancelled()) {
                    break;
                }
                bufferedOutputStream.write(bytes, 0, onceRead);
            }
            addParams(bufferedOutputStream, null);
            // 结束字符
            byte[] end = (CR_LF + (TWO_DASHES + BOUNDARY + TWO_DASHES + CR_LF)).getBytes(CHARSET);
            bufferedOutputStream.write(end);
            bufferedOutputStream.flush();
            outputStream.flush();
            // getResponseCode sends the request and waits for the reply. Only 200 counts as
            // success, and any other code maps to UPLOAD_ERROR.
            int responseCode = mHttpURLConnection.getResponseCode();
            String responseResult;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = mHttpURLConnection.getInputStream();
                // bufferedInputStream now wraps the response, so the finally block closes this
                // wrapper, and the file is closed through fileInputStream.
                bufferedInputStream = new BufferedInputStream(inputStream);
                byte[] data2 = new byte[1024];
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                int len;
                while ((len = bufferedInputStream.read(data2)) != -1) {
                    reply.write(data2, 0, len);
                }
                // The whole reply is decoded as UTF-8 and returned unchanged, so handleApiCalled
                // can parse it as JSON later.
                String line = reply.toString(CHARSET);
                LogUtil.d("文件上传成功   ", line);
                responseResult = line;
            } else {
                responseResult = HttpConfig.UPLOAD_ERROR;
            }
            return responseResult;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException gives ERROR rather than UPLOAD_ERROR, and onPostExecute logs the two
            // with different messages.
            return HttpConfig.ERROR;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a non-error result into exactly one onResponse call, or into none when the reply
     * carries a code other than CODE_VALUE.
     */
    private void handleApiCalled(String result, IHttpResponseListener iHttpResponseListener) {
        final String SUCCESS = "SUCCESS";
        // A finished download has no reply body, so the listener gets a null result with SUCCESS
        // and no code.
        if (result.equals(HttpConfig.DOWNLOAD_SUCCESS)) {
            iHttpResponseListener.onResponse(null, HttpConfig.SUCCESS, null);
        } else {
            // 解析JSON：code正确时进行onResponse处理，code错误时用log处理，无code或data字段时直接返回原文
            // 不是JSON对象的回复同样直接返回原文
            JSONObject jsonObject = JSON.isValidObject(result) ? JSON.parseObject(result) : new JSONObject();
            String code = jsonObject.getString(HttpConfig.CODE_KEY);
            String data = jsonObject.getString(HttpConfig.DATA_KEY);
            if (code != null && data != null) {
                LogUtil.d("HttpAsyncTask_code", "code值是  :  " + code);
                if (code.equals(HttpConfig.CODE_VALUE)) {
                    iHttpResponseListener.onResponse(data, SUCCESS, code);
                } else {
                    LogUtil.e("HttpAsyncTask_code", "code值错误,错误值是   " + code);
                }
            } else {
                LogUtil.e("HttpFileTask", "无code字段或无data字段");
                iHttpResponseListener.onResponse(result, SUCCESS, null); // 无协议直传
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so onHttpStart comes before any onResponse
        // or onHttpEnd.
        if (mIHttpActionListener != null) {
            mIHttpActionListener.onHttpStart();
        }
    }

    // 运行在WORK线程中，不能更新UI
    @Override
    protected String doInBackground(Object... params) {
        // params must be [HttpMethod, url, filePath, tempFilePath], as Http.httpFileRequest passes
        // them, or a cast fails on the worker thread.
        HttpMethod httpMethod = (HttpMethod) params[0];
        String urlStr = (String) params[1];
        String filePath = (String) params[2];
        String tempFilePath = (String) params[3];
        String result = null;
        try {
            URL url = new URL(urlStr);
            mHttpURLConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 5000 ms, so a stalled connect or read ends in the worker methods'
            // error path.
            mHttpURLConnection.setReadTimeout(5000);
            mHttpURLConnection.setConnectTimeout(5000); // 网络链接超时时间
            mHttpURLConnection.setUseCaches(false);
            switch (httpMethod) {
                case DOWNLOAD: // 文件下载
                    result = downloadFile(filePath, tempFilePath);
                    break;
                case UPLOAD: // 文件上传
                    result = uploadFile(filePath);
                    break;
                // GET, POST, PUT and DELETE are not handled here and leave result null.
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 运行在UI线程中，可以更新UI
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null, empty and error results are only logged, so in those cases onHttpEnd below is the
        // only callback a caller receives.
        if (mIHttpResponseListener != null) {
            if (result == null) { // 异常情况下返回值为null
                LogUtil.e("HttpFileTask", "返回值为null");
            } else {
                if (result.contentEquals("")) {
                    LogUtil.e("HttpFileTask", "返回空字符串");
                } else if (result.contentEquals(HttpConfig.ERROR)) {
                    LogUtil.e("HttpFileTask", "数据获取错误");
                } else if (result.contentEquals(HttpConfig.DOWNLOAD_ERROR)) {
                    LogUtil.e("HttpFileTask", "下载失败");
                } else if (result.contentEquals(HttpConfig.UPLOAD_ERROR)) {
                    LogUtil.e("HttpFileTask", "上传失败");
                } else {
                    /* 文件下载，上载操作标记为SUCCESS */
                    handleApiCalled(result, mIHttpResponseListener);
                }
            }
        } else {
            LogUtil.e("HttpFileTask", "未定义回调监听");
        }
        // Fires on success and on failure alike, after any onResponse call.
        if (mIHttpActionListener != null) {
            mIHttpActionListener.onHttpEnd();
        }

        // 释放引用
        if (mHttpURLConnection != null) {
            mHttpURLConnection = null;
        }
        if (mIHttpResponseListener != null) {
            mIHttpResponseListener = null;
        }
        if (mIHttpActionListener != null) {
            mIHttpActionListener = null;
        }
    }
}
