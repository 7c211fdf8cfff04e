/*
 * ButterKnife binding for PfNearbyActivity. The constructor finds the required title bar in the
 * source view, which is the window's decor view by default, and assigns it to the activity's
 * field. unbind clears the field. A second unbind call throws IllegalStateException, because the
 * target reference is nulled on the first call.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class PfNearbyActivity_ViewBinding implements Unbinder {
  private PfNearbyActivity target;

  @UiThread
  public PfNearbyActivity_ViewBinding(PfNearbyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PfNearbyActivity_ViewBinding(PfNearbyActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PfNearbyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
