/*
 * Connects PagerActivity's annotated fields and click methods to its views. The constructor looks
 * up each required view by id, stores it in the activity field and wraps each handler in a
 * debouncing click listener. unbind clears every field and listener that was set and drops the
 * activity reference, so a second call fails with IllegalStateException.
 */
package com.renvafen.zanzuanshi.games.pager;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.renvafen.zanzuanshi.R;

public final class PagerActivity_ViewBinding implements Unbinder {
  private PagerActivity target;

  private View detailTextView;

  private View backArrowView;

  private View tryView;

  @UiThread
  public PagerActivity_ViewBinding(PagerActivity target) {
    // With no root given, views are searched from the window's decor view, which spans the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PagerActivity_ViewBinding(final PagerActivity target, View source) {
    this.target = target;

    View view;
    target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.recycler_viewpager, "field 'mConvenientBanner'", ConvenientBanner.class);
    target.mCountTitle = Utils.findRequiredViewAsType(source, R.id.tv_pager_count_change, "field 'mCountTitle'", AppCompatTextView.class);
    target.mCountAll = Utils.findRequiredViewAsType(source, R.id.tv_pager_count_all, "field 'mCountAll'", AppCompatTextView.class);
    // The detail text is both a field and a click target, so it is found once, cast for the field
    // and kept so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.tv_item_detail, "field 'mDetailText' and method 'onClickDetailTextView'");
    target.mDetailText = Utils.castView(view, R.id.tv_item_detail, "field 'mDetailText'", AppCompatTextView.class);
    detailTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDetailTextView();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClickBackArrow'");
    backArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackArrow();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_try, "method 'onClickTry'");
    tryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTry();
      }
    });
  }

  @Override
  public void unbind() {
    PagerActivity target = this.target;
    // A null target means unbind already ran; going on would dereference views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConvenientBanner = null;
    target.mCountTitle = null;
    target.mCountAll = null;
    target.mDetailText = null;

    // Listeners are removed so the views no longer refer to the anonymous classes that hold the
    // target.
    detailTextView.setOnClickListener(null);
    detailTextView = null;
    backArrowView.setOnClickListener(null);
    backArrowView = null;
    tryView.setOnClickListener(null);
    tryView = null;
  }
}
