/*
 * Binds HomeActivity's tab RadioGroup and its four badge radio buttons by view id, then nulls them
 * again on unbind. findRequiredViewAsType fails when a view is missing or has another type.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;

import com.lorberen.client.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'radioGroup'", RadioGroup.class);
    target.rbTimeline = Utils.findRequiredViewAsType(source, R.id.rb_timeline, "field 'rbTimeline'", BGABadgeRadioButton.class);
    target.rbExplore = Utils.findRequiredViewAsType(source, R.id.rb_explore, "field 'rbExplore'", BGABadgeRadioButton.class);
    target.rbNotify = Utils.findRequiredViewAsType(source, R.id.rb_notify, "field 'rbNotify'", BGABadgeRadioButton.class);
    target.rbUser = Utils.findRequiredViewAsType(source, R.id.rb_user, "field 'rbUser'", BGABadgeRadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.rbTimeline = null;
    target.rbExplore = null;
    target.rbNotify = null;
    target.rbUser = null;
  }
}
