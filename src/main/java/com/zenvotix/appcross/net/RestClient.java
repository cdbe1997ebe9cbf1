/*
 * Describes one HTTP request assembled through the nested builder and sent through the service
 * returned by RestCreator. build copies the builder's fields into a final client. get, post and
 * upload pick an HttpMethod, and request builds the matching retrofit Call, starts the loader if
 * one was set, and enqueues the call. Every finish path (success, HTTP error or transport failure)
 * goes through onRequestEnd, so the loader is always closed. download instead hands the URL, the
 * same success hook and the same loader hook to DownloadHandler. Errors are only logged, and no
 * error callback reaches the caller.
 */
package com.zenvotix.appcross.net;

import android.content.Context;

import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.util.file.FileUtil;
import com.zenvotix.appcross.util.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求：由RestClient.builder()构建，经RestCreator的RestService发送
 */
public final class RestClient {

    /**
     * Passed unchanged to every RestService call, used as the prefix of each log line, and read by
     * download to derive the file extension.
     */
    private final String mUrl;
    /**
     * The builder's map object itself, not a copy, so later changes to the caller's map are seen
     * by this request; params(null) leaves it null.
     */
    private final Map<String, String> mParams;
    /**
     * When non-null, post sends this string as a JSON body and ignores mParams.
     */
    private final String mRaw;
    /**
     * Read only by upload; a null path makes upload log and return without sending.
     */
    private final String mFilePath;
    private final String mName;
    private final String mDownloadDir;
    private final ISuccess mISuccess;
    // 设置了loader时，请求开始时显示加载动画，结束时关闭
    private final IRequest mIRequest;

    /**
     * Copies each builder field once; the builder and every client it builds share the same params
     * map.
     */
    private RestClient(Builder builder) {
        this.mUrl = builder.mUrl;
        this.mParams = builder.mParams;
        this.mRaw = builder.mRaw;
        this.mFilePath = builder.mFilePath;
        this.mName = builder.mName;
        this.mDownloadDir = builder.mDownloadDir;
        this.mISuccess = builder.mISuccess;
        // Kept in a final local so the anonymous IRequest can use it; a null context leaves
        // mIRequest null, and every loader call is then skipped.
        final Context context = builder.mContext;
        this.mIRequest = context == null ? null : new IRequest() {
            @Override
            public void onRequestStart() {
                FastLoader.showLoading(context);
            }

            @Override
            public void onRequestEnd() {
                FastLoader.stopLoading();
            }
        };
    }

    public static Builder builder() {
        return new Builder();
    }

    private void request(HttpMethod method) {
        final RestService service = RestCreator.getRestService();
        final Call<String> call;
        // Each case assigns call exactly once; UPLOAD may return early and the default throws, so
        // call is always set after the switch.
        switch (method) {
            case GET:
                call = service.get(mUrl, mParams);
                break;
            case POST:
                call = service.post(mUrl, mParams);
                break;
            case POST_RAW:
                // Only mRaw is sent, with a JSON content type; mParams is not used for this
                // method.
                call = service.postRaw(mUrl, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mRaw));
                break;
            case UPLOAD:
                // Checked before the loader starts, so an aborted upload never opens a loader that
                // nothing would close.
                if (mFilePath == null) {
                    LogUtil.e("REST_CLIENT", mUrl + " -> no file to upload");
                    return;
                }
                final File file = new File(mFilePath);
                // The content type comes from the file extension: "/x/a.png" gives "png" and then
                // image/png, while an unknown extension falls back to application/octet-stream.
                final RequestBody body = RequestBody.create(MediaType.parse(FileUtil.getMimeType(mFilePath)), file);
                // The form field is always named "file" and carries the file's own name, so
                // "/x/a.png" is sent as "a.png".
                call = service.upload(mUrl, MultipartBody.Part.createFormData("file", file.getName(), body));
                break;
            default:
                throw new IllegalArgumentException("Unsupported method " + method);
        }
        // Started only after the call is fully built, so it pairs with exactly one onRequestEnd
        // from one of the two callback branches.
        if (mIRequest != null) {
            mIRequest.onRequestStart();
        }
        // 回调在主线程执行
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success means a 2xx code; the body can still be null and is passed on as is.
                if (response.isSuccessful()) {
                    if (mISuccess != null) {
                        mISuccess.onSuccess(response.body());
                    }
                } else {
                    // An HTTP error is only logged, and mISuccess is not called.
                    LogUtil.e("REST_CLIENT", mUrl + " -> " + response.code() + " " + response.message());
                }
                onRequestEnd();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.e("REST_CLIENT", mUrl + " -> " + t);
                onRequestEnd();
            }
        });
    }

    private void onRequestEnd() {
        if (mIRequest != null) {
            mIRequest.onRequestEnd();
        }
    }

    public final void get() {
        request(HttpMethod.GET);
    }

    /**
     * 设置了raw时以JSON请求体发送，否则以表单发送params
     */
    public final void post() {
        // For example, raw("{}") selects POST_RAW, and a client without raw sends a form POST of
        // mParams.
        request(mRaw == null ? HttpMethod.POST : HttpMethod.POST_RAW);
    }

    /**
     * 以multipart上传file指定的文件
     */
    public final void upload() {
        request(HttpMethod.UPLOAD);
    }

    /**
     * 下载到SD卡根目录下的dir目录，成功时把保存的路径交给ISuccess
     */
    public final void download() {
        // The extension is taken from the URL, so ".../app.apk?v=2" gives "apk". Errors here are
        // only logged, and mIRequest is passed on so the handler receives the same loader hooks.
        new DownloadHandler(mUrl, mParams, mDownloadDir, FileUtil.getExtension(mUrl),
                mISuccess, mIRequest, null, new IError() {
                    @Override
                    public void onError(int errCode, String errMessage) {
                        LogUtil.e("REST_CLIENT", mUrl + " -> " + errCode + " " + errMessage);
                    }
                }, mName).handleDownload();
    }

    /**
     * All fields start null except params, which starts as an empty map, so get and post work
     * without calling params.
     */
    public static final class Builder {

        private String mUrl = null;
        private Map<String, String> mParams = new HashMap<>();
        private String mRaw = null;
        private String mFilePath = null;
        private String mName = null;
        private String mDownloadDir = null;
        /**
         * Only whether this is null matters: a non-null context turns the loader on for the built
         * client.
         */
        private Context mContext = null;
        private ISuccess mISuccess = null;

        private Builder() {
        }

        public final Builder url(String url) {
            this.mUrl = url;
            return this;
        }

        public final Builder params(Map<String, String> params) {
            this.mParams = params;
            return this;
        }

        /**
         * JSON请求体
         */
        public final Builder raw(String raw) {
            this.mRaw = raw;
            return this;
        }

        /**
         * 要上传的文件路径
         */
        public final Builder file(String filePath) {
            this.mFilePath = filePath;
            return this;
        }

        /**
         * 下载保存的文件名
         */
        public final Builder name(String name) {
            this.mName = name;
            return this;
        }

        /**
         * 下载保存的目录（相对于SD卡根目录）
         */
        public final Builder dir(String dir) {
            this.mDownloadDir = dir;
            return this;
        }

        /**
         * 请求期间显示加载动画
         */
        public final Builder loader(Context context) {
            this.mContext = context;
            return this;
        }

        public final Builder success(ISuccess iSuccess) {
            this.mISuccess = iSuccess;
            return this;
        }

        /**
         * Can be called repeatedly; each client takes the field values current at that moment.
         */
        public final RestClient build() {
            return new RestClient(this);
        }
    }
}
