/*
 * Binds WeplantSplashActivity's ad picture, countdown label, ad container and root layout into its
 * fields. Clicks on the label and on the container both go to the activity's single onClick, which
 * tells them apart by view id. All lookups happen in the constructor, so the layout must already
 * be set. unbind clears the fields and the listeners and may run only once.
 */
package com.lorberen.client.app.activity.splash;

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

public class WeplantSplashActivity_ViewBinding implements Unbinder {
  private WeplantSplashActivity target;

  private View viewTvCountDown;

  private View viewRlContainerAd;

  @UiThread
  public WeplantSplashActivity_ViewBinding(WeplantSplashActivity target) {
    // Searches from the window's decor view, so call only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeplantSplashActivity_ViewBinding(final WeplantSplashActivity target, View source) {
    this.target = target;

    View view;
    target.sdvAdPic = Utils.findRequiredViewAsType(source, R.id.sdv_ad_pic, "field 'sdvAdPic'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.tv_count_down, "field 'tvCountDown' and method 'onClick'");
    target.tvCountDown = Utils.castView(view, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    viewTvCountDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view on, so onClick can switch on its id.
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
    WeplantSplashActivity target = this.target;
    // A repeat call throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sdvAdPic = null;
    target.tvCountDown = null;
    target.rlContainerAd = null;
    target.rootView = null;

    // Listeners are removed through the saved views, since the activity's fields were nulled just
    // above.
    viewTvCountDown.setOnClickListener(null);
    viewTvCountDown = null;
    viewRlContainerAd.setOnClickListener(null);
    viewRlContainerAd = null;
  }
}
