/*
 * A full-screen camera screen for the try-on game. It hosts a preview fragment, wires a shutter
 * button and a camera-switch button, and saves whichever photo comes back to a file that is handed
 * to the result screen. The incoming extras are passed on unchanged, with the photo path added.
 * When the result screen replies OK with IS_REOPEN set to false, this screen finishes with the
 * same data; otherwise it stays open for another shot.
 */
package com.renvafen.zanzuanshi.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.fragments.CameraFragment;
import com.renvafen.zanzuanshi.R;

/**
 * 试戴游戏的拍照页：预览、拍照、切换摄像头，拍下的照片交给GameResultNativeActivity
 */
public class GameCameraActivity extends BaseActivity implements View.OnClickListener,
        CameraFragment.ITakePictureCallback {

    /**
     * Request code that matches the result screen's reply in onActivityResult.
     */
    private static final int REQUEST_GAME_RESULT = 4010;

    private PreviewFragment mPreviewFragment = null;

    /**
     * 相机预览
     */
    public static class PreviewFragment extends CameraFragment {

        @Override
        protected int getLayout() {
            return R.layout.fragment_game_camera;
        }

        /**
         * The fragment's layout root is itself the surface, so fragment_game_camera must have a
         * SurfaceView as its root or this cast fails.
         */
        @Override
        public SurfaceView setCameraSurfaceView(View rootView) {
            return (SurfaceView) rootView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_camera);
        hideActionBar();
        // After recreation the fragment manager already holds the previous fragment, so it is
        // looked up instead of being added a second time.
        if (savedInstanceState == null) {
            mPreviewFragment = new PreviewFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_game_camera, mPreviewFragment)
                    .commit();
        } else {
            mPreviewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentById(R.id.frame_game_camera);
        }
        findViewById(R.id.btn_game_camera_take).setOnClickListener(this);
        findViewById(R.id.btn_game_camera_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_game_camera_take:
                mPreviewFragment.takePicture(this);
                break;
            case R.id.btn_game_camera_switch:
                mPreviewFragment.changeCameraType();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTakeBack(Bitmap bitmap) {
        openResult(bitmap);
    }

    /**
     * Front and back shots are handled the same way.
     */
    @Override
    public void onTakeFront(Bitmap bitmap) {
        openResult(bitmap);
    }

    /**
     * 保存照片并打开结果页，带上游戏类型、目标图片、商品id和轮播位置
     */
    private void openResult(Bitmap bitmap) {
        final String path = FileUtil.saveBitmap(this, bitmap);
        // If saving fails, no result screen opens and the user stays on the preview.
        if (path == null) {
            return;
        }
        final Intent intent = new Intent(this, GameResultNativeActivity.class);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the copied extras, so it replaces any imgUrl already among them.
        intent.putExtra("imgUrl", path);
        startActivityForResult(intent, REQUEST_GAME_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果页要求不再拍照时关闭拍照页，否则留下再拍
        if (requestCode == REQUEST_GAME_RESULT && resultCode == RESULT_OK && data != null
                && !data.getBooleanExtra(GameResultNativeActivity.IS_REOPEN, true)) {
            // A missing IS_REOPEN extra counts as true, so this screen closes only when the result
            // screen explicitly sets it to false, and it passes the reply on to its own caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
