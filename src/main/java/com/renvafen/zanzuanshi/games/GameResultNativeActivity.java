/*
 * Shows a captured photo as the background with a touch-driven overlay of a target image, lets the
 * user brighten the background, and hands a screenshot of the composition to GameShareActivity.
 * The launch Intent supplies the photo path, target image URL, goods id, game type and position;
 * onCreate reads them in initView, then sets up the toolbar menu and the overlay. Most buttons end
 * the screen with RESULT_OK and an IS_REOPEN flag for the caller. Two sub-screens report back
 * through onActivityResult under request codes 20 and 3000. The toolbar's hidden overflow menu
 * either posts the current goods id as a goal or opens the exchange page.
 */
package com.renvafen.zanzuanshi.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.log.LogUtil;
import com.zenvotix.appcross.util.storage.CastUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.renvafen.zanzuanshi.games.pager.PagerActivity;
import com.renvafen.zanzuanshi.games.recycler.OnImgClickListener;
import com.renvafen.zanzuanshi.games.touchview.SingleFingerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生画布展示Activity
 *
 */
public class GameResultNativeActivity extends BaseActivity implements OnImgClickListener,
        Toolbar.OnMenuItemClickListener {

    /**
     * Result extra key. True is sent by retake, reset and the back key; false is sent when the
     * share screen reports a cancel.
     */
    public static final String IS_REOPEN = "is_reopen";
    private List<String> mData = null;
    /**
     * These three fields start from the launch Intent and are replaced when PagerActivity returns
     * under request 3000.
     */
    private String mTargetImageUrl = null;
    private int mGoodsId = 0;
    private String mGameType = null;
    private int mPosition = 0;
    private Unbinder mUnbinder = null;

    @BindView(R.id.img_bg)
    AppCompatImageView mImgBg = null;
    @BindView(R.id.tb_game_top)
    Toolbar mToolBar = null;
    @BindView(R.id.single_touch_view)
    SingleFingerView mSingleFingerView = null;
    @BindView(R.id.rl_native_wrap)
    RelativeLayout mRlWrap = null;
    @BindView(R.id.linear_footer)
    LinearLayoutCompat mLinearFooter = null;
    @BindView(R.id.img_watermark)
    AppCompatImageView mImgWatermark = null;
    @BindView(R.id.img_light_2)
    AppCompatImageView mImgLight2 = null;
    @BindView(R.id.img_light_3)
    AppCompatImageView mImgLight3 = null;

    /**
     * The two light buttons differ only in the offset they pass, 15 or 30, which is added to each
     * color channel of the background.
     */
    @OnClick(R.id.img_light_2)
    void onClickImgLight2() {
        //调整整体亮度
        changeLight( mImgBg, 15);
    }

    @OnClick(R.id.img_light_3)
    void onClickImgLight3() {
        //调整整体亮度
        changeLight( mImgBg, 30);
    }

    @OnClick(R.id.text_more)
    void onClickMore() {
        // The overflow icon is hidden in initToolBar, so this text button is how the menu items
        // "设为目标" and "立即兑换" are reached.
        mToolBar.showOverflowMenu();
    }

    @OnClick(R.id.text_re_take)
    void onClickReTake() {
        // Sends the same result as onClickReset, plus "is_finish" set to true.
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_REOPEN, true);
        //弹出回退，弹出拍照页
        bundle.putBoolean("is_finish", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();//销毁此Activity
    }

    /**
     * Before the capture, the toolbar and footer are hidden, the control handle is swapped for a
     * transparent image and the watermark is shown, so the bitmap holds only the photo, overlay
     * and watermark. All four are restored at the end of this same handler once the bitmap is
     * taken.
     */
    @OnClick(R.id.text_next_step)
    void onClickNextStep() {
        //准备截取图片
        mToolBar.setVisibility(View.INVISIBLE);
        mLinearFooter.setVisibility(View.INVISIBLE);
        mSingleFingerView.setControlImage(R.mipmap.transparent);
        mImgWatermark.setVisibility(View.VISIBLE);

        // startActivityForResult only queues the share screen, so the capture below still runs in
        // this handler before that screen appears. Request code 20 routes its result to
        // onActivityResult.
        Intent intent = new Intent(this, GameShareActivity.class);
        startActivityForResult(intent, 20);
        //截取当前屏幕
        Bitmap resultBitmap = getScreenBitmap(this);
        //传bitmap
        CastUtil.setObject("bitmap", resultBitmap);
        //截图结束，重置视图
        mToolBar.setVisibility(View.VISIBLE);
        mLinearFooter.setVisibility(View.VISIBLE);
        mSingleFingerView.setControlImage(R.mipmap.point);
        mImgWatermark.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.text_reset)
    void onClickReset() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_REOPEN, true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();//销毁此Activity
    }

    @OnClick(R.id.text_re_choose)
    void onClickReChoose() {
        //带入该类型游戏图片
        Bundle bundle = new Bundle();
        // PagerActivity gets the current game type and position with is_ignore_camera set. Its
        // answer under request 3000 can replace the target image and goods id.
        bundle.putString("game_type", mGameType);
        bundle.putBoolean("is_ignore_camera", true);
        bundle.putInt("position", mPosition);
        Intent intent = new Intent(this, PagerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result_native);
        // The order matters: ButterKnife.bind needs the inflated layout, and initPoint uses
        // mTargetImageUrl, which initView reads from the Intent.
        mUnbinder = ButterKnife.bind(this);
        initView();
        initToolBar();
        initPoint();
    }

    private void initToolBar() {
        mToolBar.setNavigationIcon(null);
        mToolBar.setPopupTheme(R.style.ToolBarMenu);
        Drawable overFlowIcon = mToolBar.getOverflowIcon();
        // Hiding the overflow Drawable only makes the icon invisible; the menu still opens through
        // showOverflowMenu.
        if(overFlowIcon != null) {
            overFlowIcon.setVisible(false, false);
        }
        Menu menu = mToolBar.getMenu();
        // Items are added with ids 0 and 1, which onMenuItemClick switches on.
        menu.add(0, 0, 0, "设为目标");
        menu.add(0, 1, 0, "立即兑换");
        mToolBar.setOnMenuItemClickListener(this);
    }

    /**
     * 原生view设置绘制区
     */
    private void initPoint() {
        // Also called after PagerActivity returns, so the overlay follows the newest target image
        // URL.
        mSingleFingerView.setTargetImage(mTargetImageUrl);
    }

    private void initView() {
        hideActionBar();
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // Missing extras give null strings, and 0 for goods_id and position.
        String imgUrl = intent.getStringExtra("imgUrl");
        mTargetImageUrl = intent.getStringExtra("target_image_url");
        mGoodsId = intent.getIntExtra("goods_id", 0);
        mGameType = intent.getStringExtra("game_type");
        mPosition = intent.getIntExtra("position", 0);
        mImgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The same photo file is decoded three times: once for the background and once for each
        // light button, which show it at alpha 0.8 and 1.0. If the file cannot be decoded,
        // createFromPath yields null and the view stays empty.
        mImgBg.setImageDrawable(Drawable.createFromPath(imgUrl));
        mImgLight2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImgLight2.setImageDrawable(Drawable.createFromPath(imgUrl));
        mImgLight2.setAlpha(0.8f);
        mImgLight3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImgLight3.setImageDrawable(Drawable.createFromPath(imgUrl));
        mImgLight3.setAlpha(1.0f);
    }

    /**
     * 通过自定义ColorMatrix来修改图片亮度
     * @param appCompatImageView
     * @param brightness
     */
    private void changeLight(AppCompatImageView appCompatImageView, int brightness){
        ColorMatrix cMatrix = new ColorMatrix();
        // Identity matrix with the brightness added as the constant term for red, green and blue,
        // leaving alpha untouched. With 15, a pixel (100, 200, 250) becomes (115, 215, 265), and
        // the last channel is clamped to 255. setColorFilter replaces any earlier filter, so
        // pressing 15 then 30 gives +30, not +45.
        cMatrix.set(new float[]{1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        appCompatImageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result code leaves this screen as it is.
        if(resultCode == RESULT_OK) {
            if(requestCode == 20) {
                // A cancel from the share screen ends this screen too, but with IS_REOPEN false,
                // unlike the other exits.
                boolean isCancel = data.getBooleanExtra(GameShareActivity.IS_CANCEL, false);
                //弹出rdView，弹出拍照页
                if(isCancel) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(IS_REOPEN, false);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();//销毁此Activity
                }
            }

            if(requestCode == 3000) //目标图片是否变化
            {
                // All three values are replaced from the returned Intent, so a missing extra
                // resets goods id or position to 0 and the URL to null.
                mTargetImageUrl = data.getStringExtra("target_image_url");
                mGoodsId = data.getIntExtra("goods_id", 0);
                mPosition = data.getIntExtra("position", 0);
                initPoint();
            }
        }
    }

    /**
     * 获取Activity的全屏图片，无导航栏，无状态栏
     *
     * @param mActivity
     * @return Bitmap
     */
    private Bitmap getScreenBitmap(AppCompatActivity mActivity) {
        // 去除导航栏
        View view = mActivity.getWindow().getDecorView();
        view.buildDrawingCache();
        // 去除一切状态栏
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // frame.top of the visible display frame is taken as the status bar height. With a
        // 1080x1920 size from getSize and frame.top of 63, the result is the 1080x1857 region
        // starting at row 63.
        int statusBarHeight = frame.top;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // 去除导航栏
        view.setDrawingCacheEnabled(true);
        // createBitmap copies the region into a new bitmap, which is why the drawing cache can be
        // destroyed right after.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width,
                height - statusBarHeight);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 拦截返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the same result as onClickReset before finishing, and the event is
        // then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            Bundle bundle = new Bundle();
            bundle.putBoolean(IS_REOPEN, true);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();//销毁此Activity
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind clears the bound view fields and click listeners. A second call would throw
        // IllegalStateException.
        mUnbinder.unbind();
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onImgClick(RecyclerView.ViewHolder viewHolder) {
        // The holder's layout position indexes mData. Each entry is a JSON string whose "design"
        // value becomes the new overlay image.
        String currentData = mData.get(viewHolder.getLayoutPosition());
        String designUrl = JSON.parseObject(currentData).getString("design");
        mSingleFingerView.setTargetImage(designUrl);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                Map<String, String> params = new HashMap<>();
                // The user id comes from the stored app profile JSON and is sent with the current
                // goods id as POST parameters. A toast confirms success.
                String userid = JSON.parseObject(PreferencesUtil.getAppProfile()).getString("userId");
                params.put("userid", userid);
                params.put("goodsid", String.valueOf(mGoodsId));
                RestClient.builder()
                        .url("api/v1/user/goal")
                        .params(params)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.d("GameResultNativeActivity", response);
                                Toast.makeText(GameResultNativeActivity.this, "成功设为钻石目标", Toast.LENGTH_LONG).show();
                            }
                        })
                        .build()
                        .post();
                break;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("url", "exchange.html");
                // Opens the exchange page in DiamondWebActivity through the "url" extra.
                openActivity(DiamondWebActivity.class, bundle);
                break;
        }
        // Returns true for any item, including ids other than 0 and 1.
        return true;
    }

}
