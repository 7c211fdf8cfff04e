/*
 * Binds and releases the three views that MyRedEnvelopeActivity marks with @BindView. The
 * one-argument constructor searches the window's decor view. The other looks up each id under the
 * given view and fails if a view is missing or has the wrong type. unbind nulls those fields and
 * can run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class MyRedEnvelopeActivity_ViewBinding implements Unbinder {
  private MyRedEnvelopeActivity target;

  @UiThread
  public MyRedEnvelopeActivity_ViewBinding(MyRedEnvelopeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyRedEnvelopeActivity_ViewBinding(MyRedEnvelopeActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.sliding_tab, "field 'tab'", SlidingTabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.view_page, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRedEnvelopeActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tab = null;
    target.pager = null;
  }
}
