/*
 * Binds SimpleIntroActivity's tip text, tip image, arrow and button fields to views found by id
 * under a root view, and unbind() sets them back to null. No click listeners are attached here.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class SimpleIntroActivity_ViewBinding implements Unbinder {
  private SimpleIntroActivity target;

  @UiThread
  public SimpleIntroActivity_ViewBinding(SimpleIntroActivity target) {
    // The activity's decor view serves as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SimpleIntroActivity_ViewBinding(SimpleIntroActivity target, View source) {
    this.target = target;

    // Each required lookup fails at once if the layout lacks the id or the view has another type.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.ivTip = Utils.findRequiredViewAsType(source, R.id.iv_tip, "field 'ivTip'", ImageView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.tvButton = Utils.findRequiredViewAsType(source, R.id.tv_button, "field 'tvButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleIntroActivity target = this.target;
    // A second unbind() throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip = null;
    target.ivTip = null;
    target.ivArrow = null;
    target.tvButton = null;
  }
}
