/*
 * Runs one HTTP request off the main thread with HttpURLConnection and hands the outcome to two
 * optional listeners. The caller passes a URL string, a body string and an HttpMethod to execute.
 * doInBackground opens and configures the shared connection field, then one of the four verb
 * helpers sends the request and reads the whole body into a string. On the main thread
 * onPostExecute drops null, empty and "ERROR" results and passes anything else to handleApiCalled,
 * which unwraps a JSON envelope before calling the response listener. The action listener brackets
 * the request with onHttpStart and onHttpEnd, and all fields are cleared at the end.
 */
package com.zenvotix.appcross.http;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each instance carries one request: AsyncTask lets execute be called only once per instance, and
 * onPostExecute also nulls both listeners, so every request needs a new HttpTask.
 */
public class HttpTask extends AsyncTask<Object, Integer, String> {

    /**
     * Opened in doInBackground and used by the verb helpers, which assume it is already set. It is
     * disconnected and set back to null in doInBackground's finally block, so it is null again by
     * the time onPostExecute runs.
     */
    private HttpURLConnection mHttpURLConnection = null;

    /**
     * Receives the unwrapped result from handleApiCalled. When it is null, onPostExecute only logs
     * the response.
     */
    private IHttpResponseListener mIHttpResponseListener = null;

    /**
     * Either listener may be null, and every call on them is guarded.
     */
    private IHttpActionListener mIHttpActionListener = null;

    public HttpTask(IHttpResponseListener iHttpResponseListener, IHttpActionListener iHttpActionListener) {
        mIHttpResponseListener = iHttpResponseListener;
        mIHttpActionListener = iHttpActionListener;
    }

    /**
     * Sends a GET request and returns the response body, or "ERROR" on an I/O failure.
     */
    private String doGet() {

        // setDoInput, the request method and the header must all be set before connect(), because
        // HttpURLConnection rejects these changes once it is connected.
        mHttpURLConnection.setDoInput(true);
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String responseString = null;
        try {
            mHttpURLConnection.setRequestMethod("GET");
            mHttpURLConnection.setRequestProperty("Content-Type", "application/json");

            mHttpURLConnection.connect();

            // getInputStream throws an IOException for an HTTP error status such as 404 or 500, so
            // those responses end as "ERROR" instead of returning their error body.
            inputStream = mHttpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);

            inputStreamReader = new InputStreamReader(bufferedInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine strips line terminators, so a body "a\nb" comes back as "ab". The reader
            // uses the platform default charset.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            responseString = String.valueOf(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "ERROR";
        } finally {
            try {
                // Closing the outermost reader already closes the streams it wraps. Under the
                // Closeable contract, the later close calls on those inner streams then have no
                // effect.
                if (bufferedReader != null) bufferedReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

    /**
     * Sends a POST request with the given body and returns the response body, or "ERROR" on an I/O failure.
     */
    private String doPost(String sendData) {

        // Unlike doGet, this method enables output, which must be set before getOutputStream can
        // be used to send the body.
        mHttpURLConnection.setDoOutput(true);
        mHttpURLConnection.setDoInput(true);
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        String responseString;
        try {
            // 设置请求内容
            mHttpURLConnection.setRequestMethod("POST");
            mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
            // The connection is opened before the output stream is taken, so the method and header
            // are fixed at this point.
            mHttpURLConnection.connect();
            // 获取写入流
            outputStream = mHttpURLConnection.getOutputStream();
            // The body passes through four layers, and it stays in BufferedWriter's buffer until
            // that writer is flushed.
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            outputStreamWriter = new OutputStreamWriter(bufferedOutputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            // 写入发送数据
            if (sendData != null)
                bufferedWriter.write(sendData);
            // 提交
            outputStream.flush();
            bufferedOutputStream.flush();
            outputStreamWriter.flush();
            // This last flush moves the text out. BufferedWriter.flush writes its buffer into the
            // wrapped writer and then flushes each wrapped stream down to the socket stream, while
            // the three flushes above run while the text is still held in it. With a null sendData
            // nothing is written and the request goes out with an empty body.
            bufferedWriter.flush();

            // Asking for the input stream completes the request and reads the status. As in doGet,
            // an error status throws and yields "ERROR".
            inputStream = mHttpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);

            inputStreamReader = new InputStreamReader(bufferedInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // Lines are joined without separators, as in doGet.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            responseString = String.valueOf(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "ERROR";
        } finally {
            try {
                // The writers are closed first. Closing bufferedWriter flushes once more and
                // closes the whole output chain.
                if (bufferedWriter != null) bufferedWriter.close();
                if (outputStreamWriter != null) outputStreamWriter.close();
                if (bufferedOutputStream != null) bufferedOutputStream.close();
                if (outputStream != null) outputStream.close();

                if (bufferedReader != null) bufferedReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

    /**
     * Sends a DELETE request and returns the response body, or "ERROR" on an I/O failure.
     */
    private String doDelete() {
        // DELETE is sent without a body: only input is enabled, and the steps match doGet apart
        // from the method name.
        mHttpURLConnection.setDoInput(true);
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        String responseString = null;
        try {
            // 设置请求内容
            mHttpURLConnection.setRequestMethod("DELETE");
            mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
            mHttpURLConnection.connect();

            inputStream = mHttpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);

            inputStreamReader = new InputStreamReader(bufferedInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            responseString = String.valueOf(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "ERROR";
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

    /**
     * Sends a PUT request with the given body and returns the response body, or "ERROR" on an I/O failure.
     */
    private String doPut(String sendData) {
        // PUT follows the same steps as doPost with only the method changed: output is enabled,
        // the body is written if non-null, then the response is read.
        mHttpURLConnection.setDoInput(true);
        mHttpURLConnection.setDoOutput(true);
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        String responseString;
        try {
            mHttpURLConnection.setRequestMethod("PUT");
            mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
            mHttpURLConnection.connect();
            // 获取写入流
            outputStream = mHttpURLConnection.getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            outputStreamWriter = new OutputStreamWriter(bufferedOutputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            // 写入发送数据
            if (sendData != null)
                bufferedWriter.write(sendData);
            // 提交
            outputStream.flush();
            bufferedOutputStream.flush();
            outputStreamWriter.flush();
            // As in doPost, this flush pushes the buffered body through the chain before the
            // response is requested.
            bufferedWriter.flush();

            inputStream = mHttpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);

            inputStreamReader = new InputStreamReader(bufferedInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            responseString = String.valueOf(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "ERROR";
        } finally {
            try {
                if (bufferedWriter != null) bufferedWriter.close();
                if (outputStreamWriter != null) outputStreamWriter.close();
                if (bufferedOutputStream != null) bufferedOutputStream.close();
                if (outputStream != null) outputStream.close();

                if (bufferedReader != null) bufferedReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

    /**
     * Reads a body as an envelope with code, result and message fields and decides what reaches
     * the listener. With the HttpConfig flag set: {"code":0,"result":{"id":1}} gives code "0",
     * because getString turns the number into text, and the listener gets {"id":1} with "SUCCESS"
     * and "0". {"code":"3","result":"x"} is only logged and the listener is not called.
     * {"message":"hi"} lacks code and result, so the raw body is sent with a null code.
     */
    private void handleApiCalled(String responseString, IHttpResponseListener iHttpResponseListener) {

        // A body that is not a JSON object has no code or result, so it is passed on raw.
        JSONObject jsonObject = JSON.isValidObject(responseString) ? JSON.parseObject(responseString) : new JSONObject();
        // fastjson's getString returns null for a missing key, which is what the null checks below
        // test for.
        String code = jsonObject.getString("code");
        String data = jsonObject.getString("result");
        String msg = jsonObject.getString("message");

        if (msg != null) LogUtil.d("HTTP_RESPONSE_MESSAGE", msg);

        // HttpConfig.hasResponseKey is a static switch. When it is false, no envelope is expected
        // and every body goes to the listener unchanged with a null code.
        if (HttpConfig.hasResponseKey) {
            if (code != null && data != null) {
                LogUtil.d("HttpTask_code", "code值是  :  " + code);
                // Only the string "0" counts as success. Any other code ends here with an error
                // log and no callback, although onHttpEnd still runs afterwards in onPostExecute.
                if (code.equals("0")) {
                    iHttpResponseListener.onResponse(data, "SUCCESS", code);
                } else {
                    LogUtil.e("HttpTask_code", "code值错误,错误值是   " + code);
                }
            } else {
                LogUtil.e("HttpTask", "无code字段或无data字段");
                // The status passed is "SUCCESS" even here. A null third argument is how the
                // listener can tell that no envelope was unwrapped.
                iHttpResponseListener.onResponse(responseString, "SUCCESS", null);
            }
        } else {
            LogUtil.e("HttpTask_code", "无code字段或无data字段");
            iHttpResponseListener.onResponse(responseString, "SUCCESS", null);
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the start callback comes before the
        // network work.
        if (mIHttpActionListener != null) mIHttpActionListener.onHttpStart();
    }

    @Override
    protected String doInBackground(Object... params) {

        // params must hold, in this order, the URL as a String, the body as a String or null, and
        // an HttpMethod. Another type fails here on the worker thread with a ClassCastException,
        // and fewer than three entries fail with an index error.
        String url = (String) params[0];
        String body = (String) params[1];
        HttpMethod httpMethod = (HttpMethod) params[2];

        String responseString = null;
        try {

            // A malformed URL throws MalformedURLException, which is an IOException. It is caught
            // below and the task returns null.
            URL httpUrl = new URL(url);

            mHttpURLConnection = (HttpURLConnection) httpUrl.openConnection();
            // Both timeouts are 5000 milliseconds. A timeout during connect or read is an
            // IOException inside a helper and yields "ERROR".
            mHttpURLConnection.setReadTimeout(5000);
            mHttpURLConnection.setConnectTimeout(5000);
            mHttpURLConnection.setUseCaches(false);
            // Each helper reads and writes mHttpURLConnection directly, so the field must be set
            // before this switch.
            switch (httpMethod) {
                case GET:
                    responseString = doGet();
                    break;
                case POST:
                    responseString = doPost(body);
                    break;
                case PUT:
                    responseString = doPut(body);
                    break;
                case DELETE:
                    responseString = doDelete();
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection whether the helper returned a body,
            // returned "ERROR", or an exception escaped.
            if (mHttpURLConnection != null) mHttpURLConnection.disconnect();
            mHttpURLConnection = null;
        }

        // These logs run after the finally block, so they also report the null result left by a
        // caught exception.
        LogUtil.d("doInBackground传入的参数", url + "   " + httpMethod + "    " + body + "      " + mIHttpResponseListener);
        LogUtil.d("doInBackground返回值是", responseString);

        return responseString;
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        if (mIHttpResponseListener != null) {
            // null comes from a caught exception in doInBackground, and "ERROR" comes from a
            // helper's I/O failure. None of these three cases calls the response listener.
            if (responseString == null) {
                LogUtil.e("HttpTask", "返回值为null");
            } else if (responseString.contentEquals("")) {
                LogUtil.e("HttpTask", "返回空字符串");
            } else if (responseString.contentEquals("ERROR")) {
                LogUtil.e("HttpTask", "数据获取错误");
            } else {
                handleApiCalled(responseString, mIHttpResponseListener);
            }
        } else {
            LogUtil.e("HttpTask", "未定义回调监听");
        }

        // onHttpEnd runs after any of the branches above, including the ones that only log.
        if (mIHttpActionListener != null) mIHttpActionListener.onHttpEnd();
        // Clearing the references means the finished task no longer keeps its listeners reachable.
        // The connection field is already null from doInBackground.
        if (mHttpURLConnection != null) mHttpURLConnection = null;
        if (mIHttpResponseListener != null) mIHttpResponseListener = null;
        if (mIHttpActionListener != null) mIHttpActionListener = null;
    }
}
