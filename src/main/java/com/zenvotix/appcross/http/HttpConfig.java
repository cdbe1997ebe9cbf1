/*
 * Shared constants for the HTTP layer: header and method names, the status strings that
 * HttpFileTask returns from its worker methods and matches in onPostExecute, and the JSON keys and
 * success code that its reply parsing reads.
 */
package com.zenvotix.appcross.http;

public class HttpConfig {
    // 请求参数头部可为JSON格式，Content-Type 字段用于标识HTTP请求或响应中消息正文数据的媒体类型
    public static final String CONTENT_TYPE_KEY = "Content-Type";
    public static final String CONTENT_TYPE_VAL = "application/json";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    public static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    public static final String DOWNLOAD_ERROR = "DOWNLOAD_ERROR";
    public static final String UPLOAD_ERROR = "UPLOAD_ERROR";

    public static final String CODE_KEY = "code";
    public static final String CODE_VALUE = "0"; // code字段值判断

    public static final String DATA_KEY = "result";
    public static final String MESSAGE = "message";
    /**
     * Mutable and static, so a write here changes the value for every task in the process.
     */
    public static boolean hasResponseKey = true;
}
