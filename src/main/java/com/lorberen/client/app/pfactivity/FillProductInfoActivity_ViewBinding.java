/*
 * Connects FillProductInfoActivity's title bar, hint text and field container to views in its
 * layout, and releases them again. The one-argument constructor searches the window's decor view.
 * Each lookup is required, so a missing id or a wrong view type fails at bind time.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class FillProductInfoActivity_ViewBinding implements Unbinder {
  private FillProductInfoActivity target;

  @UiThread
  public FillProductInfoActivity_ViewBinding(FillProductInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FillProductInfoActivity_ViewBinding(FillProductInfoActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.fieldContainer = Utils.findRequiredViewAsType(source, R.id.fieldContainer, "field 'fieldContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FillProductInfoActivity target = this.target;
    // Because target is cleared here, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tvHint = null;
    target.fieldContainer = null;
  }
}
