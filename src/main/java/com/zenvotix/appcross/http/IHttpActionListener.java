/*
 * Hooks that HttpFileTask calls on the UI thread before and after a transfer.
 */
package com.zenvotix.appcross.http;

public interface IHttpActionListener {
    void onHttpStart();

    void onHttpEnd();
}
