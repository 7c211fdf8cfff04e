/*
 * Binds UserIdsActivity's title bar and bottom ViewStub by id, and unbind clears both fields
 * again. The stored target is set to null on the first unbind, so a second call throws.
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

public class UserIdsActivity_ViewBinding implements Unbinder {
  private UserIdsActivity target;

  @UiThread
  public UserIdsActivity_ViewBinding(UserIdsActivity target) {
    // With no explicit root, views are looked up in the window's decor view, which covers the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserIdsActivity_ViewBinding(UserIdsActivity target, View source) {
    this.target = target;

    // A required lookup: a missing view, or one of the wrong type, fails here at bind time, and
    // the message names the field.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.vs_bottom, "field 'viewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserIdsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.viewStub = null;
  }
}
