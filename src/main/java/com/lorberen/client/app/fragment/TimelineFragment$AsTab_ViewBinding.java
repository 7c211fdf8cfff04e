/*
 * Binds the title bar, tab strip and ViewPager of TimelineFragment.AsTab from an inflated view,
 * and sets all three fields back to null on unbind.
 */
package com.lorberen.client.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class TimelineFragment$AsTab_ViewBinding implements Unbinder {
  private TimelineFragment.AsTab target;

  @UiThread
  public TimelineFragment$AsTab_ViewBinding(TimelineFragment.AsTab target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type makes the lookup fail.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tab_title, "field 'tabTitle'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFragment.AsTab target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tabTitle = null;
    target.viewPager = null;
  }
}
