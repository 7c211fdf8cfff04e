package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

/**
 * Binds the action row and the title of the share board; the share targets get their listeners in
 * code.
 */
public class ShareBoardActivity_ViewBinding implements Unbinder {
  private ShareBoardActivity target;

  @UiThread
  public ShareBoardActivity_ViewBinding(ShareBoardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareBoardActivity_ViewBinding(ShareBoardActivity target, View source) {
    this.target = target;

    target.containerActions = Utils.findRequiredViewAsType(source, R.id.container_actions, "field 'containerActions'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareBoardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerActions = null;
    target.tvTitle = null;
  }
}
