/*
 * Request kinds: DOWNLOAD and UPLOAD go to HttpFileTask, the others to HttpTask.
 */
package com.zenvotix.appcross.http;

// 用来标记不同的请求类型
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    DOWNLOAD,
    UPLOAD,
}
