/*
 * Binds ViolateReportActivity's recycler view and submit text view by id from the given root. Each
 * lookup is required, so a missing or wrongly typed view fails at bind time. unbind clears both
 * fields and the stored target, and a second call throws IllegalStateException.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class ViolateReportActivity_ViewBinding implements Unbinder {
  private ViolateReportActivity target;

  @UiThread
  public ViolateReportActivity_ViewBinding(ViolateReportActivity target) {
    // With no root given, the window's decor view is used, so both views are found anywhere in the
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViolateReportActivity_ViewBinding(ViolateReportActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViolateReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnSubmit = null;
  }
}
