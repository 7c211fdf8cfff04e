/*
 * Binds TopicIdsActivity's title bar and bottom view stub by id, and clears them again in unbind.
 * The one-argument constructor looks the views up from the window's decor view.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class TopicIdsActivity_ViewBinding implements Unbinder {
  private TopicIdsActivity target;

  @UiThread
  public TopicIdsActivity_ViewBinding(TopicIdsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicIdsActivity_ViewBinding(TopicIdsActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.vsBottom = Utils.findRequiredViewAsType(source, R.id.vs_bottom, "field 'vsBottom'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicIdsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind reaches the check above and
    // throws instead of running twice.
    this.target = null;

    target.titlebar = null;
    target.vsBottom = null;
  }
}
