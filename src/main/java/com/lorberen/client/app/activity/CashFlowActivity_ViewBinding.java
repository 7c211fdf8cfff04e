/*
 * Looks up the cash flow activity's three bound views by id, writes them into its fields, and sets
 * them back to null on unbind.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class CashFlowActivity_ViewBinding implements Unbinder {
  private CashFlowActivity target;

  @UiThread
  public CashFlowActivity_ViewBinding(CashFlowActivity target) {
    // Searches from the window's decor view, so the content view must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashFlowActivity_ViewBinding(CashFlowActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.rvContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'rvContainer'", FrameLayout.class);
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.vs_bottom, "field 'viewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashFlowActivity target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.rvContainer = null;
    target.viewStub = null;
  }
}
