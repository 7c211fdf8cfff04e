/*
 * Finds the recycler view and the empty-tip text view in the fragment's inflated layout and stores
 * them in its fields. unbind sets those fields back to null. A second unbind throws
 * IllegalStateException.
 */
package com.lorberen.client.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.lorberen.client.R;

public class CommentsInDetailFragment_ViewBinding implements Unbinder {
  private CommentsInDetailFragment target;

  @UiThread
  public CommentsInDetailFragment_ViewBinding(CommentsInDetailFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerViewFinal.class);
    target.tvEmptyTip = Utils.findRequiredViewAsType(source, R.id.tv_empty_tip, "field 'tvEmptyTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsInDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields are reset is what makes a repeated unbind fail the check
    // above.
    this.target = null;

    target.recyclerView = null;
    target.tvEmptyTip = null;
  }
}
