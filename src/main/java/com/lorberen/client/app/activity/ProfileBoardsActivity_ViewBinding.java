/*
 * Binds ProfileBoardsActivity's title bar, tab header and pager fields to required views, and
 * clears them on unbind. With one argument the search starts at the activity's decor view. A
 * second unbind throws IllegalStateException, because target is nulled on the first one.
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

public class ProfileBoardsActivity_ViewBinding implements Unbinder {
  private ProfileBoardsActivity target;

  @UiThread
  public ProfileBoardsActivity_ViewBinding(ProfileBoardsActivity target) {
    // Binding needs the content view already set, because lookup searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileBoardsActivity_ViewBinding(ProfileBoardsActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.tabHeader = Utils.findRequiredViewAsType(source, R.id.tab_header, "field 'tabHeader'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileBoardsActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields leaves the activity holding no views after unbind.
    target.titlebar = null;
    target.tabHeader = null;
    target.viewPager = null;
  }
}
