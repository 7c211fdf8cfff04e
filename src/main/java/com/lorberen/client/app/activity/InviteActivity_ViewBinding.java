/*
 * Connects InviteActivity's history list, hot-invite container, scroller and title to its fields,
 * starting from the window's decor view by default, and nulls them again in unbind. Each lookup is
 * required, so a missing id or a mismatched view type fails at bind time. unbind works only once,
 * because it drops the stored target.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.lorberen.client.R;

public class InviteActivity_ViewBinding implements Unbinder {
  private InviteActivity target;

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target) {
    // Delegates with the decor view so that ids anywhere in the window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    this.target = target;

    target.rvfHistoryInvite = Utils.findRequiredViewAsType(source, R.id.rvf_history_invite, "field 'rvfHistoryInvite'", RecyclerViewFinal.class);
    target.containerHotInvites = Utils.findRequiredViewAsType(source, R.id.container_hot_invites, "field 'containerHotInvites'", ViewGroup.class);
    target.scrollHotInvites = Utils.findRequiredViewAsType(source, R.id.scroll_hot_invites, "field 'scrollHotInvites'", HorizontalScrollView.class);
    target.hotInvitesTitle = Utils.findRequiredViewAsType(source, R.id.hot_invites_title, "field 'hotInvitesTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteActivity target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvfHistoryInvite = null;
    target.containerHotInvites = null;
    target.scrollHotInvites = null;
    target.hotInvitesTitle = null;
  }
}
