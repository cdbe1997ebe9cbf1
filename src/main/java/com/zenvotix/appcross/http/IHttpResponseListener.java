/*
 * Receives the reply text, a status string and the reply code, which may be null.
 */
package com.zenvotix.appcross.http;

public interface IHttpResponseListener {
    void onResponse(String result, String status, String code);
}
