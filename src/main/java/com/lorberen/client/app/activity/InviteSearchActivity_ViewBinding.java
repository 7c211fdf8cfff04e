/*
 * Connects InviteSearchActivity's search bar, title bar, keyword field, result list and empty view
 * to its fields, using the window's decor view as the root by default. Every lookup is required,
 * so a missing id fails at bind time, and unbind nulls the fields and can run only once.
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

public class InviteSearchActivity_ViewBinding implements Unbinder {
  private InviteSearchActivity target;

  @UiThread
  public InviteSearchActivity_ViewBinding(InviteSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteSearchActivity_ViewBinding(InviteSearchActivity target, View source) {
    this.target = target;

    // Plain required lookups here bind the fields as View without any cast, unlike the typed
    // lookups for the title bar, keyword field and list.
    target.includeLayout = Utils.findRequiredView(source, R.id.search_bar, "field 'includeLayout'");
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", ClearEditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvf, "field 'recyclerView'", RecyclerViewFinal.class);
    target.emptyView = Utils.findRequiredView(source, R.id.lv_empty_view, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteSearchActivity target = this.target;
    // The target is cleared on the first unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.includeLayout = null;
    target.titleBar = null;
    target.etKeyword = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
