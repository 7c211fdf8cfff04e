/*
 * Binds the title bar view of a HotPostsActivity to its titlebar field and releases it again. The
 * one-argument constructor searches the activity's window decor view, and unbind nulls the field,
 * so it may run only once per instance.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class HotPostsActivity_ViewBinding implements Unbinder {
  private HotPostsActivity target;

  @UiThread
  public HotPostsActivity_ViewBinding(HotPostsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HotPostsActivity_ViewBinding(HotPostsActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotPostsActivity target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
