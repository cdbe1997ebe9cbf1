/*
 * Runs an Alipay payV2 call off the main thread, with the signed order string as the only execute
 * argument, and then maps the returned resultStatus to exactly one listener method. The loader is
 * always stopped in onPostExecute, even when no listener was given.
 */
package com.zenvotix.appcross.util.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.util.log.LogUtil;

import java.util.Map;

/**
 * 在后台线程调用支付宝支付，在主线程把结果交给IAlPayResultListener
 */
public final class PayAsyncTask extends AsyncTask<String, Void, String> {

    // 支付宝的支付结果状态码
    private static final String AL_PAY_STATUS_SUCCESS = "9000";
    private static final String AL_PAY_STATUS_PAYING = "8000";
    private static final String AL_PAY_STATUS_FAIL = "4000";
    private static final String AL_PAY_STATUS_CANCEL = "6001";
    private static final String AL_PAY_STATUS_CONNECT_ERROR = "6002";

    private final Activity mActivity;
    private final IAlPayResultListener mListener;

    public PayAsyncTask(Activity activity, IAlPayResultListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        final String alPaySign = params[0];
        final PayTask payTask = new PayTask(mActivity);
        // Called in doInBackground because it waits until the payment flow ends, which would block
        // the main thread.
        final Map<String, String> result = payTask.payV2(alPaySign, true);
        LogUtil.d("AL_PAY_RESULT", String.valueOf(result));
        // A null map gives a null status, which onPostExecute treats as a failure.
        return result == null ? null : result.get("resultStatus");
    }

    @Override
    protected void onPostExecute(String resultStatus) {
        super.onPostExecute(resultStatus);
        FastLoader.stopLoading();
        if (mListener == null) {
            return;
        }
        // equals is called on the constants, so a null status raises no exception and falls
        // through to the final else.
        if (AL_PAY_STATUS_SUCCESS.equals(resultStatus)) {
            mListener.onPaySuccess();
        } else if (AL_PAY_STATUS_PAYING.equals(resultStatus)) {
            mListener.onPaying();
        } else if (AL_PAY_STATUS_CANCEL.equals(resultStatus)) {
            mListener.onPayCancel();
        } else if (AL_PAY_STATUS_CONNECT_ERROR.equals(resultStatus)) {
            mListener.onPayConnectError();
        } else {
            // 4000及其它未知状态都按失败处理
            mListener.onPayFail();
        }
    }
}
