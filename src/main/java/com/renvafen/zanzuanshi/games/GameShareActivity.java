/*
 * Shows an image handed over through CastUtil under the key "bitmap" and offers four actions on
 * it. Cancel finishes with RESULT_OK and an is_cancel extra set to true, while retry just
 * finishes, so the caller can tell the two apart from the result. Save writes the bitmap through
 * FileUtil and confirms with a toast. Share writes the bitmap to a file, uploads that file with
 * RestClient, and on success builds an image URL from the response for ShareSdkUtil. The bitmap
 * field is loaded once in initView and read by both save and share.
 */
package com.renvafen.zanzuanshi.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.storage.CastUtil;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.share.ShareSdkUtil;

public final class GameShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result extra the caller can check; only the cancel button puts it, always as true.
     */
    public static final String IS_CANCEL = "is_cancel";
    /**
     * Kept for the activity's lifetime so the save and share handlers reach the same image that is
     * on screen.
     */
    private Bitmap mBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_share);
        hideActionBar();
        // Runs after setContentView because every view it looks up comes from that layout.
        initView();
    }

    private void initView() {
        //隐藏statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The cast assumes the object stored under "bitmap" is a Bitmap; any other type fails here
        // with a ClassCastException.
        mBitmap = (Bitmap) CastUtil.getObject("bitmap");

        AppCompatImageView imgResult = findViewById(R.id.img_result);
        // Only the image view is null-checked; the four buttons below are used directly, so the
        // layout must contain all of them.
        if (imgResult != null) {
            imgResult.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgResult.setImageBitmap(mBitmap);
        }

        AppCompatTextView tvSaveImg = findViewById(R.id.tv_save_img);
        AppCompatTextView tvShareGame = findViewById(R.id.tv_share_game);
        AppCompatTextView tvReTry = findViewById(R.id.tv_retry);
        AppCompatImageView imgCancel = findViewById(R.id.img_cancel);

        tvSaveImg.setOnClickListener(this);
        tvShareGame.setOnClickListener(this);
        tvReTry.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cancel:
                final Bundle bundle = new Bundle();
                bundle.putBoolean(IS_CANCEL, true);
                final Intent intent = new Intent();
                intent.putExtras(bundle);
                // RESULT_OK plus the extra marks an explicit cancel, as opposed to retry, which
                // sets no result.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_retry:
                // No setResult here, so the caller receives the default canceled result with no
                // extras.
                finish();
                break;
            case R.id.tv_save_img:
                // The toast appears only when saveLocal returns non-null; a null return shows
                // nothing.
                if (FileUtil.saveLocal(this,mBitmap,FileUtil.CAMERA_PHOTO_DIR,100) != null) {
                    Toast.makeText(this,"已保存至系统相册",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_share_game:
                // The upload takes a file path, so the bitmap is written out first and the
                // returned path is passed on.
                String compressedPath = FileUtil.saveBitmap(this, mBitmap);
                // Only a success callback is registered, so a failed request shows no message from
                // this code.
                RestClient.builder()
                        .url("http://app2.api.shop.example/api/v1/image/voicethumb")
                        .loader(this)
                        .file(compressedPath)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                               // The response must hold a "result" object with "host" and "path";
                               // without it (an error body) nothing is shared.
                               // They are joined with no separator, so together they must already
                               // form a full URL.
                               final JSONObject jsonObject =  JSON.parseObject(response).getJSONObject("result");
                               if (jsonObject == null) {
                                   Toast.makeText(GameShareActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
                                   return;
                               }
                               final String host = jsonObject.getString("host");
                               final String path = jsonObject.getString("path");
                               final String imgUrl = host+path;
                               // Only the image URL goes to the share dialog; the other arguments
                               // are left null.
                               ShareSdkUtil.showShare(GameShareActivity.this,null,null,imgUrl,null);
                            }
                        })
                        .build()
                        .upload();

                break;
            default:
                break;
        }
    }
}
