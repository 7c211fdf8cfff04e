/*
 * Binds CommentGroupView's containerItems and tvMore fields to views found by id under a source
 * view, and clears them on unbind. Lookups use findRequiredViewAsType, so a missing view or one of
 * the wrong type fails at bind time.
 */
package com.lorberen.client.app.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class CommentGroupView_ViewBinding implements Unbinder {
  private CommentGroupView target;

  @UiThread
  public CommentGroupView_ViewBinding(CommentGroupView target) {
    // The target is itself a view, so it also serves as the root of the search.
    this(target, target);
  }

  @UiThread
  public CommentGroupView_ViewBinding(CommentGroupView target, View source) {
    this.target = target;

    target.containerItems = Utils.findRequiredViewAsType(source, R.id.container_items, "field 'containerItems'", LinearLayout.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentGroupView target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerItems = null;
    target.tvMore = null;
  }
}
