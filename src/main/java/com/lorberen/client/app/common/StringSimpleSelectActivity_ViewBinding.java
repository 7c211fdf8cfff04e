/*
 * Binds the activity's title bar field by id, searching the window's decor view or a given root,
 * and clears it in unbind; a second unbind throws because the target is already gone.
 */
package com.lorberen.client.app.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class StringSimpleSelectActivity_ViewBinding implements Unbinder {
  private StringSimpleSelectActivity target;

  @UiThread
  public StringSimpleSelectActivity_ViewBinding(StringSimpleSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StringSimpleSelectActivity_ViewBinding(StringSimpleSelectActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StringSimpleSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
