/*
 * Callbacks, one per payment outcome, including in-progress and connection error.
 */
package com.zenvotix.appcross.util.pay;

public interface IAlPayResultListener {
    void onPaySuccess();

    void onPaying();

    void onPayFail();

    void onPayCancel();

    void onPayConnectError();
}
