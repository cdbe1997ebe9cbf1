/*
 * Gives each banner page one full-size image view that is scaled to fill and crop. The view is
 * later filled with the drawable resource id bound to that page's position.
 */
package com.renvafen.zanzuanshi.activities.start;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 引导页的图片，数据为图片资源id
 */
final class StartImageHolder implements Holder<Integer> {

    private AppCompatImageView mImageView = null;

    @Override
    public View createView(Context context) {
        mImageView = new AppCompatImageView(context);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // Relies on createView having already run for this holder, because mImageView is only
        // assigned there.
        mImageView.setImageResource(data);
    }
}
