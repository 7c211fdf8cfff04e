/*
 * Binds the loading, error and empty containers and the error and empty text views of an
 * RvEmptyView to its fields by view id, and clears them again on unbind. The one-argument
 * constructor searches the target view itself.
 */
package com.lorberen.client.app.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class RvEmptyView_ViewBinding implements Unbinder {
  private RvEmptyView target;

  @UiThread
  public RvEmptyView_ViewBinding(RvEmptyView target) {
    this(target, target);
  }

  @UiThread
  public RvEmptyView_ViewBinding(RvEmptyView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.containerLoading = Utils.findRequiredViewAsType(source, R.id.container_loading, "field 'containerLoading'", ViewGroup.class);
    target.containerError = Utils.findRequiredViewAsType(source, R.id.container_error, "field 'containerError'", ViewGroup.class);
    target.containerEmpty = Utils.findRequiredViewAsType(source, R.id.container_empty, "field 'containerEmpty'", ViewGroup.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RvEmptyView target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLoading = null;
    target.containerError = null;
    target.containerEmpty = null;
    target.tvError = null;
    target.tvEmpty = null;
  }
}
