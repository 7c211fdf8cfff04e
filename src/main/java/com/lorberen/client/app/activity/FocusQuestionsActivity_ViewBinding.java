/*
 * Binds FocusQuestionsActivity's four @BindView fields to views found in its layout and clears
 * them again on unbind.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class FocusQuestionsActivity_ViewBinding implements Unbinder {
  private FocusQuestionsActivity target;

  @UiThread
  public FocusQuestionsActivity_ViewBinding(FocusQuestionsActivity target) {
    // Uses the window's decor view as the root to search, so the binding must happen after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FocusQuestionsActivity_ViewBinding(FocusQuestionsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a layout change
    // fails at bind time.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBarView'", TitleBarView.class);
    target.rvContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'rvContainer'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerViewFinal.class);
    target.btnDel = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FocusQuestionsActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.rvContainer = null;
    target.recyclerView = null;
    target.btnDel = null;
  }
}
