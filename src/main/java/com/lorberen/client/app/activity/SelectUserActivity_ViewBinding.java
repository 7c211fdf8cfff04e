/*
 * Wires SelectUserActivity's bound view fields to views looked up by id, and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view, so the layout must
 * already be set, as onCreate does before ButterKnife.bind.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class SelectUserActivity_ViewBinding implements Unbinder {
  private SelectUserActivity target;

  @UiThread
  public SelectUserActivity_ViewBinding(SelectUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectUserActivity_ViewBinding(SelectUserActivity target, View source) {
    this.target = target;

    // Each lookup is required and typed: a missing id or a view of the wrong class fails here,
    // with the field name in the message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", ClearEditText.class);
    target.parentSelected = Utils.findRequiredViewAsType(source, R.id.ll_selected, "field 'parentSelected'", LinearLayout.class);
    target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    target.rvfUserList = Utils.findRequiredViewAsType(source, R.id.rvf_user_list, "field 'rvfUserList'", RecyclerViewFinal.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectUserActivity target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.etKeyword = null;
    target.parentSelected = null;
    target.tvHead = null;
    target.rvfUserList = null;
  }
}
