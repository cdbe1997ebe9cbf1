/*
 * Shows a looping carousel of items for one try-on type and lets the user open an item's detail
 * page or its try-on step. onCreate binds the views and calls init, which reads the launch extras
 * and starts a GET request. onSuccess parses the reply into mData and only then calls initPager,
 * so the pager is set up only after the data arrives. mCurrentPosition, mDetailId and
 * mTargetImageUrl track the item on screen; initPager and onPageSelected refresh them, and the
 * click handlers read them.
 */
package com.renvafen.zanzuanshi.games.pager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.net.ISuccess;
import com.zenvotix.appcross.net.RestClient;
import com.zenvotix.appcross.util.log.LogUtil;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.renvafen.zanzuanshi.games.GameCameraActivity;

import java.util.ArrayList;
import java.util.List;

public final class PagerActivity extends BaseActivity implements ISuccess, ViewPager.OnPageChangeListener {

  private Unbinder mUnbinder = null;

  @BindView(R.id.recycler_viewpager)
  ConvenientBanner<ItemEntity> mConvenientBanner = null;

  @BindView(R.id.tv_pager_count_change)
  AppCompatTextView mCountTitle = null;

  @BindView(R.id.tv_pager_count_all)
  AppCompatTextView mCountAll = null;

  // 商品详情文本
  @BindView(R.id.tv_item_detail)
  AppCompatTextView mDetailText = null;

  // 轮播图数据
  private List<ItemEntity> mData = null;

  // 游戏类型
  private String mGameType = null;

  // 商品详情id
  private int mDetailId = 0;

  // 当前界面显示的图片地址
  private String mTargetImageUrl = null;

  // 是否忽略贴图游戏
  private boolean isIgnoreCamera = false;

  // 当前轮播图位置
  private int mCurrentPosition = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recycler_pager_activity);
    // 隐藏AppBar
    final ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.hide();
    }
    // Binding must come after setContentView so the annotated views exist, and before init, whose
    // reply later writes into mCountTitle and mCountAll.
    mUnbinder = ButterKnife.bind(this);
    init();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the view fields and click listeners held by the binding.
    if (mUnbinder != null) mUnbinder.unbind();
  }

  @OnClick(R.id.img_back)
  void onClickBackArrow() {
   PagerActivity.this.finish();
  }

  @OnClick(R.id.btn_try)
  void onClickTry() {
    // The same four extras go either to the try-on screen or back to the caller, so both paths get
    // the current item's goods id, design image address and carousel position.
    final Bundle bundle = new Bundle();
    bundle.putString("game_type", mGameType);
    bundle.putString("target_image_url", mTargetImageUrl);
    bundle.putInt("goods_id", mDetailId);
    bundle.putInt("position", mCurrentPosition);

    // 是否忽略当前触发AR的游戏界面，
    // 不忽略则打开游戏界面，否则把结果返回给调用方
    if (!isIgnoreCamera) {
      openActivity(GameCameraActivity.class, bundle);
    } else {
      final Intent results = new Intent();
      results.putExtras(bundle);
      setResult(RESULT_OK, results);
      finish();
    }
  }

  @OnClick(R.id.tv_item_detail)
  void onClickDetailTextView() {
    // 跳转商品详情 h5
    Bundle bundle = new Bundle();
    // The detail page address is relative; mDetailId is the last selected item's id, or 0 before
    // any data arrives.
    bundle.putString("url", "shop/goods-detail.html?id=" + mDetailId);
    openActivity(DiamondWebActivity.class, bundle);
  }

  private void init() {
    final Bundle bundle = getIntent().getExtras();
    mData = new ArrayList<>();
    // 根据触发位置的游戏类型显示不同风格的轮播图
    mGameType = bundle.getString("game_type");
    // 是否忽略游戏
    isIgnoreCamera = bundle.getBoolean("is_ignore_camera", false);
    // 获取触发轮播图的序号,默认显示序号为 0 的图
    mCurrentPosition = bundle.getInt("position", 0);
    // Only "ring", "necklace" and "earrings" map to a request address; any other or absent type
    // leaves url null.
    String url = null;
    if (mGameType != null) {
      switch (mGameType) {
        case "ring":
          url = "http://api.jewelry.example/api/v1/tryon/1";
          break;
        case "necklace":
          url = "http://api.jewelry.example/api/v1/tryon/2";
          break;
        case "earrings":
          url = "http://api.jewelry.example/api/v1/tryon/3";
          break;
        default:
          break;
      }
    }
    RestClient.builder()
        .url(url)
        .loader(PagerActivity.this)
        .success(this)
        .build()
        .get();
  }

  @SuppressLint("SetTextI18n")
  private void initPager() {
    final CBLoopViewPager viewPager = mConvenientBanner.getViewPager();
    // 四周间距
    viewPager.setClipToPadding(false);
    // 左上右下
    viewPager.setPadding(240, 0, 240, 0);
    mConvenientBanner.setPages(new HolderCreator(), mData)
        .setCanLoop(true);
    // Jumps to the position from the launch extras and then reads the position back, so the detail
    // state matches what the banner actually shows.
    mConvenientBanner.setcurrentitem(mCurrentPosition);
    mConvenientBanner.setOnPageChangeListener(this);
    int countInt = mData.size();
    mCurrentPosition = mConvenientBanner.getCurrentItem();
    ItemEntity itemEntity = mData.get(mCurrentPosition);
    mDetailId = itemEntity.id();
    mTargetImageUrl = itemEntity.design();
    mCountAll.setText("/" + String.valueOf(countInt));
    // Positions start at zero, so the counter shows position plus one; with five items at position
    // 2 it reads 3 and /5.
    mCountTitle.setText(String.valueOf(mCurrentPosition+1));
  }

  @Override
  public void onSuccess(String response) {
    // The reply must be an object whose result array holds goodsId, preview, design and brand for
    // each item.
    final JSONArray jsonArray = JSON.parseObject(response).getJSONArray("result");
    LogUtil.d("PAGER", jsonArray.toJSONString());
    for (int i = 0; i < jsonArray.size(); i++) {
      final JSONObject jsonObject = jsonArray.getJSONObject(i);
      // preview: 预览图 (App)
      // design : 设计图 (2D)
      final String preview = jsonObject.getString("preview");
      final String design = jsonObject.getString("design");
      final int id = jsonObject.getInteger("goodsId");
      final String brand = jsonObject.getString("brand");
      // Items are added in reply order, which becomes the carousel order.
      mData.add(ItemEntity.create(id, preview, design, brand));
    }
    initPager();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Points the try and detail handlers at the newly selected item and updates the counter.
    mCurrentPosition = position;
    ItemEntity itemEntity =  mData.get(position);
    mDetailId = itemEntity.id();
    mTargetImageUrl = itemEntity.design();
    mCountTitle.setText(String.valueOf(position + 1));
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
