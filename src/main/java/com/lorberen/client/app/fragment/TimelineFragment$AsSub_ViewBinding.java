/*
 * Binds the titlebar of TimelineFragment.AsSub from an inflated view and clears it again on
 * unbind.
 */
package com.lorberen.client.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class TimelineFragment$AsSub_ViewBinding implements Unbinder {
  private TimelineFragment.AsSub target;

  @UiThread
  public TimelineFragment$AsSub_ViewBinding(TimelineFragment.AsSub target, View source) {
    this.target = target;

    // Required lookup: the view must exist under R.id.titlebar and be a TitleBarView.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFragment.AsSub target = this.target;
    // Unbinding is allowed once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
