/*
 * Connects GameResultNativeActivity to its layout. Each view is looked up by id in a source view
 * and stored in the matching activity field. The seven clickable views get click listeners that
 * call the activity's handlers, and each is also kept in its own field so unbind can detach its
 * listener. unbind nulls the activity fields, the listeners and target, so it can run only once.
 */
package com.renvafen.zanzuanshi.games;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.games.touchview.SingleFingerView;

public class GameResultNativeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which checks it there to reject a second call.
   */
  private GameResultNativeActivity target;

  /**
   * Kept only so unbind can remove this view's listener; the same holds for the six fields below.
   */
  private View view2131493002;

  private View view2131493003;

  private View view2131492999;

  private View view2131492998;

  private View view2131493006;

  private View view2131493005;

  private View view2131493004;

  @UiThread
  public GameResultNativeActivity_ViewBinding(GameResultNativeActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameResultNativeActivity_ViewBinding(final GameResultNativeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType raises an error naming the field if the id is absent from source or
    // the view has another type.
    target.mImgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'mImgBg'", AppCompatImageView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_game_top, "field 'mToolBar'", Toolbar.class);
    target.mSingleFingerView = Utils.findRequiredViewAsType(source, R.id.single_touch_view, "field 'mSingleFingerView'", SingleFingerView.class);
    target.mRlWrap = Utils.findRequiredViewAsType(source, R.id.rl_native_wrap, "field 'mRlWrap'", RelativeLayout.class);
    target.mLinearFooter = Utils.findRequiredViewAsType(source, R.id.linear_footer, "field 'mLinearFooter'", LinearLayoutCompat.class);
    target.mImgWatermark = Utils.findRequiredViewAsType(source, R.id.img_watermark, "field 'mImgWatermark'", AppCompatImageView.class);
    // img_light_2 is both a field and a click target, so the view is found once, cast for the
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.img_light_2, "field 'mImgLight2' and method 'onClickImgLight2'");
    target.mImgLight2 = Utils.castView(view, R.id.img_light_2, "field 'mImgLight2'", AppCompatImageView.class);
    view2131493002 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImgLight2();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_light_3, "field 'mImgLight3' and method 'onClickImgLight3'");
    target.mImgLight3 = Utils.castView(view, R.id.img_light_3, "field 'mImgLight3'", AppCompatImageView.class);
    view2131493003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImgLight3();
      }
    });
    // The remaining five views are bound only for clicks; no field in the activity holds them.
    view = Utils.findRequiredView(source, R.id.text_more, "method 'onClickMore'");
    view2131492999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_re_take, "method 'onClickReTake'");
    view2131492998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReTake();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_next_step, "method 'onClickNextStep'");
    view2131493006 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_reset, "method 'onClickReset'");
    view2131493005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_re_choose, "method 'onClickReChoose'");
    view2131493004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReChoose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameResultNativeActivity target = this.target;
    // Guards against a second unbind, since target and the view fields are nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBg = null;
    target.mToolBar = null;
    target.mSingleFingerView = null;
    target.mRlWrap = null;
    target.mLinearFooter = null;
    target.mImgWatermark = null;
    target.mImgLight2 = null;
    target.mImgLight3 = null;

    // Listeners are removed so the views no longer reach the activity through the anonymous
    // listeners, which capture target.
    view2131493002.setOnClickListener(null);
    view2131493002 = null;
    view2131493003.setOnClickListener(null);
    view2131493003 = null;
    view2131492999.setOnClickListener(null);
    view2131492999 = null;
    view2131492998.setOnClickListener(null);
    view2131492998 = null;
    view2131493006.setOnClickListener(null);
    view2131493006 = null;
    view2131493005.setOnClickListener(null);
    view2131493005 = null;
    view2131493004.setOnClickListener(null);
    view2131493004 = null;
  }
}
