/*
 * Connects MyForwardActivity's title bar and fragment container to their layout views by id,
 * requiring each view to exist with the declared type. unbind releases the activity reference and
 * both fields, and throws if the bindings were already cleared.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class MyForwardActivity_ViewBinding implements Unbinder {
  private MyForwardActivity target;

  @UiThread
  public MyForwardActivity_ViewBinding(MyForwardActivity target) {
    // The single-argument form searches from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyForwardActivity_ViewBinding(MyForwardActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.rvContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'rvContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyForwardActivity target = this.target;
    // A null target means unbind already ran once, so a repeated call throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.rvContainer = null;
  }
}
