/*
 * Starts Alipay or WeChat payments for an activity. Each flow posts to a server URL through
 * RestClient and, on success, reads the "result" field of the response. For Alipay that field is a
 * signed order string handed to PayAsyncTask together with the listener; for WeChat it is a JSON
 * string whose fields fill a PayReq sent through the IWXAPI. setPayResultListener must run before
 * the Alipay response arrives, since the listener is read only then.
 */
package com.zenvotix.appcross.util.pay;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.log.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class PayUtil {


    private IAlPayResultListener mIAlPayResultListener = null;
    private BaseActivity mBaseActivity = null;
    private String mAlPaySign = null;
    private IWXAPI iwxapi = null;

    public PayUtil(BaseActivity baseActivity) {
        this.mBaseActivity = baseActivity;
    }

    public void setPayResultListener(IAlPayResultListener iAlPayResultListener) {
        this.mIAlPayResultListener = iAlPayResultListener;
    }

    /**
     * 支付宝支付
     */
    public final void aliPay(String url) {
        LogUtil.d("PAY_LOG", url);
        final RestClient restClient = RestClient.
                builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The sign is kept in a field and passed as the task's only argument.
                        mAlPaySign = JSON.parseObject(response).getString("result");
                        LogUtil.d("PAY_INFO", mAlPaySign);
                        PayAsyncTask payAsyncTask = new PayAsyncTask(mBaseActivity, mIAlPayResultListener);
                        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                        // behind other AsyncTasks on the default serial executor.
                        payAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAlPaySign);
                    }
                })
                .build();
        restClient.post();
    }

    /**
     * 微信支付
     */
    public final void wxPay(String url) {
        FastLoader.stopLoading();
        LogUtil.d("WX_PAY", url);
        // The API object must exist before the response callback calls sendReq on it.
        initWX();
        final RestClient restClient = RestClient.
                builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("WX_PAY", response);
                        String result = JSON.parseObject(response).getString("result");

                        // "result" holds a nested JSON string, so it is parsed a second time.
                        JSONObject jsonObject = JSON.parseObject(result);
                        String appId = jsonObject.getString("appid");
                        String prepayId = jsonObject.getString("prepayid");
                        String partnerId = jsonObject.getString("partnerid");
                        String packageValue = jsonObject.getString("package");
                        String timestamp = jsonObject.getString("timestamp");
                        String nonceStr = jsonObject.getString("noncestr");
                        String paySign = jsonObject.getString("sign");
                        // Keys are copied into PayReq as the server named them; a missing key
                        // leaves that field null.
                        PayReq payReq = new PayReq();
                        payReq.appId = appId;
                        payReq.prepayId = prepayId;
                        payReq.partnerId = partnerId;
                        payReq.packageValue = packageValue;
                        payReq.timeStamp = timestamp;
                        payReq.nonceStr = nonceStr;
                        payReq.sign = paySign;

                        iwxapi.sendReq(payReq);
                    }
                })
                .build();
        restClient.post();
    }

    private void initWX() {
        // Creates the WeChat API with signature checking off, then registers the same app id.
        iwxapi = WXAPIFactory.createWXAPI(mBaseActivity, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

}
