package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

/**
 * Binds the four fields of the old welcome page and routes both clickable views to
 * onClick(View), which tells them apart by view id.
 */
public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View viewTvCountDown;

  private View viewRlContainerAd;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Looks views up from the decor view, so setContentView must run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.sdvAdPic = Utils.findRequiredViewAsType(source, R.id.sdv_ad_pic, "field 'sdvAdPic'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.tv_count_down, "field 'tvCountDown' and method 'onClick'");
    target.tvCountDown = Utils.castView(view, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    viewTvCountDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_container_ad, "field 'rlContainerAd' and method 'onClick'");
    target.rlContainerAd = Utils.castView(view, R.id.rl_container_ad, "field 'rlContainerAd'", RelativeLayout.class);
    viewRlContainerAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.container, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sdvAdPic = null;
    target.tvCountDown = null;
    target.rlContainerAd = null;
    target.rootView = null;

    viewTvCountDown.setOnClickListener(null);
    viewTvCountDown = null;
    viewRlContainerAd.setOnClickListener(null);
    viewRlContainerAd = null;
  }
}
