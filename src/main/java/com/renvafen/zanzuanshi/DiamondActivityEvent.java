/*
 * Turns JSON messages from the web page in a DiamondWebActivity into native actions such as
 * navigation, sharing, image and voice upload, payment and games. The constructor registers this
 * object as the activity's web-event and activity-result listener. onWebEvent then parses
 * {"action", "args"} and switches on the action. Several flows span two calls and pass data
 * through fields. An "upload" stores uploadKey and args, which are read when the camera result
 * arrives. A "pay" stores orderId, cbUrl and orderType, which onPaySuccess uses. A "voice" upload
 * stores path, which a later share on the share page sends.
 */
package com.renvafen.zanzuanshi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.czt.mp3recorder.MP3Recorder;
import com.zenvotix.appcross.activities.ActivityCallbacks;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.media.audio.AudioHelper;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.pay.IAlPayResultListener;
import com.zenvotix.appcross.util.pay.PayUtil;
import com.zenvotix.appcross.util.permissions.PermissionUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.zenvotix.appcross.util.string.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.renvafen.zanzuanshi.activities.BannerActivity;
import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.renvafen.zanzuanshi.beans.UpdateAvatarBean;
import com.renvafen.zanzuanshi.beans.UpdatePaymentBean;
import com.renvafen.zanzuanshi.beans.VoiceInfoRequestBean;
import com.renvafen.zanzuanshi.games.measure.MeasureActivity;
import com.renvafen.zanzuanshi.games.pager.PagerActivity;
import com.renvafen.zanzuanshi.share.ShareSdkUtil;

import java.io.File;
import java.io.IOException;

/**
 * 主页面webview事件
 */

public final class DiamondActivityEvent implements ActivityCallbacks.IWebEventListener, AudioHelper.IAudioListener, ActivityCallbacks.IActivityResultListener, IAlPayResultListener {

    /**
     * Hosting activity; every navigation, JavaScript call, helper lookup and loader goes through
     * it.
     */
    private DiamondWebActivity mWebActivity = null;

    /**
     * Raw "args" string of the latest upload request, handed back through uploadCallback once the
     * cropped image has been uploaded.
     */
    private String args = null;
    /**
     * orderId, cbUrl and orderType are written by handlePay and read by onPaySuccess. A second pay
     * request before success overwrites them.
     */
    private String orderId = null;
    private String cbUrl = null;
    private String orderType = null;
    /**
     * Keeps the "login" action from opening the login page more than once for this instance, since
     * finish() does not stop further events at once.
     */
    private boolean openOnce = false;

    /**
     * Chooses the image upload endpoint and how the result is delivered. It is set by handleUpload
     * and read when the crop result returns.
     */
    private String uploadKey = null;

    /**
     * Created lazily on the first voice start and reused. It is set back to null when starting
     * fails, so the next start builds a new one.
     */
    private MP3Recorder mp3Recorder = null;
    private File mp3File = null;
    /**
     * Server path of the most recently uploaded voice recording. It stays null until an upload
     * succeeds, and handleShare sends it as the voice path.
     */
    private String path = null;

    /**
     * Registration happens inside the constructor, so creating the object is enough to start
     * receiving page events and activity results.
     */
    public DiamondActivityEvent(DiamondWebActivity webActivity) {
        this.mWebActivity = webActivity;
        initEvent();
    }

    private void initEvent() {
        mWebActivity.setWebEventListener(this);
        mWebActivity.setOnActivityResultListener(this);
    }

    @Override
    public String onWebEvent(String params) {
        // Always yields null because handleWebEvent returns nothing for any action.
        return handleWebEvent(params);
    }

    @Override
    public void onActivityResultListener(int requestCode, int resultCode, Intent data) {
        // Only the codes are forwarded; results are read back from the activity's helpers rather
        // than from the Intent.
        handleOnActivityResult(requestCode, resultCode);
    }

    @JavascriptInterface
    private String handleWebEvent(String params) {
        final JSONObject jsonObject = JSONObject.parseObject(params);
        String action = jsonObject.getString("action");
        Bundle bundle = new Bundle();
        //设置跳转到主页面
        mWebActivity.setEventPageListener(new ActivityCallbacks.IEventPageListener() {
            @Override
            public void onEventPage() {
                mWebActivity.openActivity(BottomBarActivity.class);
                mWebActivity.finish();
            }
        });
        switch (action) {
            case "reload":
                // WebView methods must run on the UI thread, so the reload is posted there.
                mWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebActivity.getWebView().reload();
                    }
                });
                break;

            case "page":
                // Absolute http(s) URLs open in BannerActivity. A local URL only marks messages as
                // read when it contains message.html and neither user-home.html nor measure. For
                // example "message.html" sets the flag, but "user-home.html#message.html" does
                // not.
                String url = mWebActivity.getCurrentUrl();
                LogUtil.d("CURRENT_URL", url);
                bundle.putString("url", url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    mWebActivity.openActivity(BannerActivity.class, bundle);
                } else {
                    if (!url.contains("user-home.html") && !url.contains("measure") && url.contains("message.html")) {
                        PreferencesUtil.setAppFlag("is_read_message", true);
                    }
                }
                break;

            case "share":
                // A share listener registered on the activity takes precedence over the default
                // share flow.
                if (mWebActivity.getIShareListener() == null) {
                    handleShare(jsonObject);
                } else {
                    mWebActivity.getIShareListener().onShared(jsonObject);
                }
                break;

            case "game":
                handleGames(jsonObject);
                break;

            case "upload":
                handleUpload(jsonObject);
                break;

            case "voice":
                handleVoice(jsonObject);
                break;

            case "pay":
                // The loading indicator is posted to the UI thread before the order is sent for
                // payment.
                mWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FastLoader.showLoading(mWebActivity);
                    }
                });
                handlePay(jsonObject);
                break;

            case "recordStart":
                // This AudioHelper recording is separate from the MP3Recorder used by the "voice"
                // action. Stopping it reports the file through onRecordStop.
                mWebActivity.getAudioHelper().startRecord();
                break;

            case "recordStop":
                mWebActivity.getAudioHelper().stopRecord(this);
                break;

            case "login":
                // Opens login.html in a new DiamondWebActivity and finishes this one.
                if (!openOnce) {
                    bundle.putString(mWebActivity.getString(R.string.url_key), "login.html");
                    mWebActivity.openActivity(DiamondWebActivity.class, bundle);
                    mWebActivity.finish();
                    openOnce = true;
                }
                break;

            case "web_top":
                String args_top = jsonObject.getString("args");
                // An args value of "0" sets is_top to true; any other value sets it to false.
                if (args_top.contentEquals("0")) {
                    PreferencesUtil.setAppFlag("is_top", true);
                } else {
                    PreferencesUtil.setAppFlag("is_top", false);
                }
                break;

            case "saveUser":
                final String userProfile = jsonObject.getString("args");
                // The page may send an empty string or the literal "null", and both are ignored.
                // Otherwise the profile is stored, the avatar is cached and analytics sign-in uses
                // the userId. Finally the stored PUSH_CODE is posted with the userId, and
                // HAS_POST_MSG is set on success.
                if (userProfile != null && !userProfile.equals("") && !userProfile.equals("null")) {
                    PreferencesUtil.saveAppProfile(userProfile);
                    LogUtil.d("USER_FROM_ACTION", PreferencesUtil.getAppProfile());
                    String avatar = JSON.parseObject(userProfile).getString("avatar");
                    mWebActivity.saveAvatarToLocal(avatar);
                    LogUtil.d("CURRENT_AVATAR", mWebActivity.getCurrentAvatar());
                    final String userId = JSON.parseObject(userProfile).getString("userId");
                    String pushCode = PreferencesUtil.getCustomAppProfile("PUSH_CODE");
                    MobclickAgent.setScenarioType(mWebActivity, MobclickAgent.EScenarioType.E_UM_NORMAL);
                    MobclickAgent.onProfileSignIn(userId);
                    RestClient.builder()
                            .url("http://api.gemshop.example/api/v1/user/pushcode/" + userId + "/" + pushCode + "/Android")
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    PreferencesUtil.setAppFlag("HAS_POST_MSG", true);

                                }
                            })
                            .build()
                            .post();
                }
                break;

            case "store":
                // Asks the server for the store link and opens it with ACTION_VIEW, but only when
                // the "result" field is non-empty.
                RestClient.builder()
                        .url("http://api.gemshop.example/api/v1/utils/appstore/android")
                        .loader(mWebActivity)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                String result = JSON.parseObject(response).getString("result");
                                if (result != null && !result.equals("")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(result));
                                    mWebActivity.startActivity(intent);
                                }
                            }
                        })
                        .build()
                        .get();
                break;

            case "measure":
                mWebActivity.openActivity(MeasureActivity.class);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 语音
     */
    private void handleVoice(JSONObject jsonObject) {
        // Non-empty args means stop and upload; empty args means start recording. Stopping does
        // nothing unless a recorder was created by an earlier start.
        String args = jsonObject.getString("args");
        if (args != null && !args.equals("") && !args.equals("null")) {
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                String audioPath = mp3File.getPath();
                RestClient.builder()
                        .url("http://api.gemshop.example/api/v1/image/audio")
                        .loader(mWebActivity)
                        .file(audioPath)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.d("UPLOAD_VOICE_CALLBACK", response);
                                // Expects {"result": {"host", "path"}}. Host plus path is handed
                                // to the page's appRecordSuccess, and path alone is kept for
                                // sharing.
                                JSONObject voiceJson = JSON.parseObject(response).getJSONObject("result");
                                String host = voiceJson.getString("host");
                                path = voiceJson.getString("path");
                                String callbackPath = host + path;
                                mWebActivity.handleJs("appRecordSuccess(\"" + callbackPath + "\")");
                            }
                        })
                        .build()
                        .upload();
            }
        } else {
            if (mp3File == null) {
                // A fixed file in the external storage root, so each new recording overwrites the
                // previous one.
                mp3File = new File(Environment.getExternalStorageDirectory(), "upload_voice.mp3");
            }
            if (mp3Recorder == null) {
                mp3Recorder = new MP3Recorder(mp3File);
            }

            if (PermissionUtil.isLacksPermission(mWebActivity, "android.permission.RECORD_AUDIO")) {
                // Request code 1200 is passed here and checked in the callback, so only this
                // permission request starts recording.
                PermissionUtil.checkPermission(mWebActivity, "android.permission.RECORD_AUDIO", 1200, new ActivityCallbacks.IPermissionsCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        if (requestCode == 1200) {
                            try {
                                mp3Recorder.start();
                            } catch (IOException e) {
                                LogUtil.d("handleVoice", "录音异常");
                                e.printStackTrace();
                                // Dropping the recorder after a failed start makes the next start
                                // create a fresh one for the same file.
                                mp3Recorder = null;
                                Toast.makeText(mWebActivity, "录音失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        Toast.makeText(mWebActivity, "录音权限已拒绝", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                try {
                    mp3Recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    mp3Recorder = null;
                    Toast.makeText(mWebActivity, "录音失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 分享
     */
    private void handleShare(JSONObject jsonObject) {
        // The outer args carry the link to share. On the share.html page, the nested args with
        // voice details are posted first, and sharing starts only if the response code is "0".
        JSONObject shareArgs = jsonObject.getJSONObject("args");
        final String url = shareArgs.getString("url");
        if (mWebActivity.getCurrentUrl() != null && mWebActivity.getCurrentUrl().contains("share.html")) {
            JSONObject infoArgs = shareArgs.getJSONObject("args");

            final VoiceInfoRequestBean voiceInfoRequestBean = new VoiceInfoRequestBean();

            final String userid = infoArgs.getString("userid");
            final String dreamword = infoArgs.getString("dreamword");
            final String voicethumb = infoArgs.getString("voicethumb");
            final String resourceid = infoArgs.getString("resourceid");
            final String voiceseconds = infoArgs.getString("voiceseconds");

            voiceInfoRequestBean.setUserid(userid);
            voiceInfoRequestBean.setDreamword(dreamword);
            // Strips the resource host prefix so only the relative thumbnail path is sent.
            voiceInfoRequestBean.setVoicethumb(voicethumb.replace("http://res.gemshop.example/", ""));
            voiceInfoRequestBean.setResourceid(resourceid);
            voiceInfoRequestBean.setVoiceseconds(voiceseconds);
            voiceInfoRequestBean.parse(infoArgs.toJSONString());
            // Comes from the last successful voice upload in this instance, and is null if there
            // was none.
            voiceInfoRequestBean.setVoicepath(path);

            RestClient.builder()
                    .url("http://api.gemshop.example/api/v1/voiceinfo")
                    .raw(voiceInfoRequestBean.toJson())
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            if (JSON.parseObject(response).getString("code").equals("0")) {
                                startShare(url);
                            }
                        }
                    })
                    .build()
                    .post();
        } else {
            startShare(url);
        }
    }

    /**
     * 开始分享
     */
    private void startShare(final String url) {
        // The page link is encoded with Uri.encode so its own query characters stay inside the
        // link parameter. The userId is read from the stored profile. The response's title, desc,
        // link and image go straight to the share sheet.
        RestClient.builder()
                .url("http://api.gemshop.example/api/v1/wxshare/app/" + getUserId() + "?link=" + Uri.encode(url))
                .loader(mWebActivity)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d("SHARE", response);
                        JSONObject result = JSON.parseObject(response).getJSONObject("result");
                        String title = result.getString("title");
                        String desc = result.getString("desc");
                        String link = result.getString("link");
                        String image = result.getString("image");
                        ShareSdkUtil.showShare(mWebActivity, title, desc, image, link);
                    }
                })
                .build()
                .get();
    }


    /**
     * 上传
     */
    private void handleUpload(JSONObject jsonObject) {
        // args is read twice: as an object to get the key, and as a raw string kept for the later
        // upload callback.
        JSONObject uploadArgs = jsonObject.getJSONObject("args");
        args = jsonObject.getString("args");
        String key = uploadArgs.getString("key");
        // The key picks the crop ratio: background uses 19:10, voicethumb uses 4:5, and avatar and
        // message use the helper's default. An unknown key opens no dialog and leaves uploadKey
        // unchanged.
        switch (key) {
            case "avatar":
                uploadKey = "avatar";
                mWebActivity.getCameraHelperImproved().beginCameraDialog();
                // The flag is set as soon as the dialog opens, before any image has been chosen or
                // uploaded.
                PreferencesUtil.setAppFlag("avatar_reload", true);
                break;
            case "background":
                uploadKey = "background";
                mWebActivity.getCameraHelperImproved(19, 10).beginCameraDialog();
                break;
            case "voicethumb":
                uploadKey = "voicethumb";
                mWebActivity.getCameraHelperImproved(4, 5).beginCameraDialog();
                break;
            case "message":
                uploadKey = "message";
                mWebActivity.getCameraHelperImproved().beginCameraDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 支付
     */
    private void handlePay(JSONObject jsonObject) {
        PayUtil payUtil = mWebActivity.getPayUtil();
        JSONObject args = jsonObject.getJSONObject("args");
        String type = args.getString("type");
        orderId = args.getString("orderId");
        cbUrl = args.getString("cbUrl");
        orderType = args.getString("orderType");
        LogUtil.d("handlePay", orderType);
        // Return pages in this list get an "application/" prefix unless they already contain it.
        // For example, "diamond-detail.html" becomes "application/diamond-detail.html".
        if (StringUtil.containsOne(cbUrl, "customer-service.html", "diamond-detail.html", "greeting-cards.html", "luckys-detail.html", "payconfirm-dia.html", "paystatus-dia.html", "paystatus-dia-detail.html")) {
            if (!cbUrl.contains("application")) {
                cbUrl = "application/" + cbUrl;
            }
        }
        switch (type) {
            case "alipay":
                // Only the alipay branch registers this object for results. The wx branch stores
                // its return URL in preferences, because its result arrives elsewhere.
                LogUtil.d("AL_ORDER_URL", "http://api.gemshop.example/api/v1/alipay/appSign?id=" + orderId);
                payUtil.aliPay("http://api.gemshop.example/api/v1/alipay/appSign?id=" + orderId);
                payUtil.setPayResultListener(this);
                break;
            case "wx":
                //保存微信支付回调地址
                PreferencesUtil.addCustomAppProfile("wx_pay_callback_url", cbUrl + "?orderId=" + orderId);
                payUtil.wxPay("http://api.gemshop.example/api/v1/wxpay/prepay/app/" + orderId);
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户的id
     */
    private String getUserId() {
        // Parses the stored profile on every call, so it depends on saveUser having stored a
        // profile with userId.
        String userProfile = PreferencesUtil.getAppProfile();
        return JSON.parseObject(userProfile).getString("userId");
    }

    /**
     * 处理Activity
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     */
    private void handleOnActivityResult(int requestCode, int resultCode) {
        // Only successful results are handled, and request codes other than the two below are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mWebActivity.getResources().getInteger(R.integer.scan_request_code)) {
                //如果包含web_host，则跳到相应页面
                String scanResult = mWebActivity.getHandleOnActivityResult().getQrCodeString();
                // A QR text containing web_host has the host removed, and the rest is opened as
                // qr_url. For example, host + "a.html?id=1" becomes "a.html?id=1".
                if (scanResult.contains(mWebActivity.getString(R.string.web_host))) {
                    scanResult = scanResult.replace(mWebActivity.getString(R.string.web_host), "");
                    Bundle bundle = new Bundle();
                    bundle.putString("qr_url", scanResult);
                    mWebActivity.openActivity(BottomBarActivity.class, bundle);
                    mWebActivity.finish();
                }
            } else if (requestCode == mWebActivity.getResources().getInteger(R.integer.camera_crop_photo_improved)) {
                // Uploads the compressed crop to the endpoint named by uploadKey. The response's
                // result is a JSON string holding host and path.
                final String compressedPath = mWebActivity.getCameraHelperImproved().getCompressedPath();
                RestClient.builder()
                        .url("http://api.gemshop.example/api/v1/image/" + uploadKey)      //上传
                        .loader(mWebActivity)       //添加等待的loader
                        .file(compressedPath)       //上传的文件路径
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.d("UPDATE_IMAGE", "http://api.gemshop.example/api/v1/image/" + uploadKey + "        " + compressedPath);
                                LogUtil.d("UPDATE_IMAGE", response);
                                final String result = JSON.parseObject(response).getString("result");
                                if (!uploadKey.equals("voicethumb")) {
                                    switch (uploadKey) {
                                        case "avatar":
                                            //编辑页中插入图片
                                            if (mWebActivity.getCurrentUrl().contains("show-edit.html")) {
                                                JSONObject jsonObject = JSON.parseObject(result);
                                                String path = jsonObject.getString("path");
                                                String host = jsonObject.getString("host");
                                                mWebActivity.handleJs("appendImage('" + host + path + "');");
                                            } else {
                                                mWebActivity.uploadCallback(args, result);
                                                updateAvatar(result);
                                            }

                                            break;
                                        case "background":
                                            // Background results are delivered only when the host
                                            // is a BottomBarActivity, through its user fragment.
                                            if (mWebActivity instanceof BottomBarActivity) {
                                                BottomBarActivity bottomBarActivity = (BottomBarActivity) mWebActivity;
                                                bottomBarActivity.getUserFragment().uploadCallback(args, result);
                                                updateBackground(result);
                                            }
                                            break;
                                        case "message":
                                            if (mWebActivity instanceof DiamondWebActivity) {
                                                JSONObject jsonObject = JSON.parseObject(result);
                                                String path = jsonObject.getString("path");
                                                String host = jsonObject.getString("host");
                                                // The guide page receives the image through
                                                // sendImage; other pages receive it through
                                                // UpdateImageMessage.
                                                if (mWebActivity.getCurrentUrl().contains("shop/guide.html")) {
                                                    mWebActivity.handleJs("sendImage('" + host + path + "');");
                                                } else {
                                                    mWebActivity.handleJs("UpdateImageMessage('" + host + path + "');");
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // voicethumb results are returned to the page, which is then
                                    // told to reveal #imgResult.
                                    mWebActivity.uploadCallback(args, result);
                                    mWebActivity.handleJs("$('#imgResult').show();");
                                }
                            }
                        })
                        .build()
                        .upload();
            }
        }
    }


    /**
     * 更新头像，并同步图片
     *
     * @param responseValue 后台返回的路径和host
     */
    private void updateAvatar(String responseValue) {
        LogUtil.d("UPDATE_TYPE", "头像");
        // The server returns a relative path. It is cached locally with the resource host
        // prefixed, but only the bare path is posted. download_bottom is set once the post
        // succeeds.
        final String avatar = JSON.parseObject(responseValue).getString("path");
        final UpdateAvatarBean updateAvatarBean = new UpdateAvatarBean();
        updateAvatarBean.setAvatar(avatar);
        mWebActivity.saveAvatarToLocal("http://res.gemshop.example/" + avatar);
        LogUtil.d("CURRENT_AVATAR", mWebActivity.getCurrentAvatar());
        RestClient.builder()
                .url("http://api.gemshop.example/api/v1/userprofile/changeavatar?userid=" + getUserId())
                .raw(updateAvatarBean.toJson())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PreferencesUtil.setAppFlag("download_bottom", true);

                    }
                })
                .build()
                .post();
    }


    /**
     * 更新背景图
     *
     * @param responseValue 后台返回的路径和host
     */
    private void updateBackground(String responseValue) {
        LogUtil.d("UPDATE_TYPE", "背景图");
        // The relative path is sent in the query string, and no success handler is attached.
        final String background = JSON.parseObject(responseValue).getString("path");
        RestClient.builder()
                .url("http://api.gemshop.example/api/v1/userprofile/changebackground?userid=" + getUserId() + "&background=" + background)
                .build()
                .post();
    }

    /**
     * 游戏
     *
     * @param jsonObject JSON
     */
    private void handleGames(JSONObject jsonObject) {
        JSONObject obj = jsonObject.getJSONObject("args");
        String name = obj.getString("name");
        Bundle bundle = new Bundle();
        // Maps TryRing, TryNecklace and TryEarrings to the ring, necklace and earrings game types
        // for PagerActivity; other names are ignored.
        switch (name) {
            case "TryRing":
                bundle.putString("game_type", "ring");
                mWebActivity.openActivity(PagerActivity.class, bundle);
                break;
            case "TryNecklace":
                bundle.putString("game_type", "necklace");
                mWebActivity.openActivity(PagerActivity.class, bundle);
                break;
            case "TryEarrings":
                bundle.putString("game_type", "earrings");
                mWebActivity.openActivity(PagerActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 检查微信登录
     */
    public void checkWxLogin() {
        // When IS_WX_RELOAD is set, the stored profile is pushed into the page's local storage and
        // the main page opens. The flag is then cleared, so this happens once per set.
        if (PreferencesUtil.getAppFlag("IS_WX_RELOAD")) {
            mWebActivity.setLocalStorage(PreferencesUtil.getAppProfile());
            mWebActivity.openActivity(BottomBarActivity.class);
            PreferencesUtil.setAppFlag("IS_WX_RELOAD", false);
            mWebActivity.finish();
        }
    }

    @Override
    public void onRecordStop(String recordPath) {
        String url = "";
        RestClient.builder()
                .url(url)
                .file(recordPath)
                .loader(mWebActivity)
                .build()
                .upload();
    }

    @Override
    public void onPaySuccess() {
        //支付成功更改状态
        final UpdatePaymentBean updatePaymentBean = new UpdatePaymentBean();
        updatePaymentBean.setStatus(4);
        updatePaymentBean.setHistory("客户端支付成功");
        RestClient.builder()
                .url("http://api.gemshop.example/api/v1/peyment/updatestatus/" + orderId)
                .raw(updatePaymentBean.toJson())
                .loader(mWebActivity)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mWebActivity.finish();
                        Bundle bundle = new Bundle();
                        bundle.putString(mWebActivity.getString(R.string.url_key), cbUrl + "?orderId=" + orderId + "&status=1&type=" + orderType);
                        mWebActivity.openActivity(DiamondWebActivity.class, bundle);
                    }
                })
                .build()
                .post();
    }

    /**
     * Only success is acted on; the remaining outcomes leave the current page unchanged.
     */
    @Override
    public void onPaying() {
    }

    @Override
    public void onPayFail() {
    }

    @Override
    public void onPayCancel() {
    }

    @Override
    public void onPayConnectError() {

    }
}
