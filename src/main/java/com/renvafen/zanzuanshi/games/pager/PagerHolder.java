/*
 * Builds and fills one carousel page. createView makes a white vertical layout with an image above
 * a text label and keeps both views in fields. UpdateUI loads the item's preview image into the
 * image view and puts its brand in the label. Because UpdateUI uses those fields, createView must
 * run first on the same holder.
 */
package com.renvafen.zanzuanshi.games.pager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvafen.zanzuanshi.R;

final class PagerHolder implements Holder<ItemEntity> {

  private AppCompatImageView mImageView = null;

  private AppCompatTextView mTextView = null;

  @Override
  public View createView(Context context) {
    final LinearLayoutCompat ll = new LinearLayoutCompat(context);
    final LinearLayoutCompat.LayoutParams lpLl =
        new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.MATCH_PARENT);
    ll.setOrientation(LinearLayoutCompat.VERTICAL);
    ll.setBackgroundColor(Color.WHITE);
    ll.setGravity(Gravity.CENTER);
    ll.setLayoutParams(lpLl);

    mImageView = new AppCompatImageView(context);
    final LinearLayoutCompat.LayoutParams lpImage =
        new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    // Weights of 3 and 1 split the leftover vertical space between the image and the label, so the
    // image gets the larger share.
    lpImage.weight = 3;
    mImageView.setLayoutParams(lpImage);
    ll.addView(mImageView);

    mTextView = new AppCompatTextView(context);
    final LinearLayoutCompat.LayoutParams lpText =
        new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
    lpText.weight = 1;
    mTextView.setLayoutParams(lpText);
    mTextView.setTextColor(ContextCompat.getColor(context, R.color.we_chat_black));
    // Size 18 is in scaled pixels, the default unit of setTextSize.
    mTextView.setTextSize(18);
    ll.addView(mTextView);
    return ll;
  }

  @Override
  public void UpdateUI(Context context, int position, ItemEntity data) {
    final String preview = data.preview();
    final String brand = data.brand();
    // Caches both the source and the transformed image on disk, and scales the image to fit inside
    // the view without cropping.
    final RequestOptions requestOptions = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .fitCenter();
    // 通过图片url加载图片
    Glide.with(context)
        .load(preview)
        .apply(requestOptions)
        .into(mImageView);
    mTextView.setText(brand);
  }
}
