/*
 * Binds AtSearchActivity's four view fields to views looked up by id under a root view, and unbind
 * sets them back to null. The one-argument constructor uses the activity's window decor view as
 * that root.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class AtSearchActivity_ViewBinding implements Unbinder {
  private AtSearchActivity target;

  @UiThread
  public AtSearchActivity_ViewBinding(AtSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AtSearchActivity_ViewBinding(AtSearchActivity target, View source) {
    this.target = target;

    // The required-view lookups fail with an exception naming the field if the id is absent or the
    // view has another type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", ClearEditText.class);
    target.recyclerViewFinal = Utils.findRequiredViewAsType(source, R.id.rvf, "field 'recyclerViewFinal'", RecyclerViewFinal.class);
    target.emptyView = Utils.findRequiredView(source, R.id.lv_empty_view, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AtSearchActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etKeyword = null;
    target.recyclerViewFinal = null;
    target.emptyView = null;
  }
}
