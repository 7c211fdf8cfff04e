/*
 * Fills NewContentActivity's five TextView fields from the layout by id and clears them again on
 * unbind. Click handling is not set up here, because the activity installs its own listeners after
 * binding.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class NewContentActivity_ViewBinding implements Unbinder {
  private NewContentActivity target;

  @UiThread
  public NewContentActivity_ViewBinding(NewContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewContentActivity_ViewBinding(NewContentActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView.
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tvQuestion, "field 'tvQuestion'", TextView.class);
    target.tvArticle = Utils.findRequiredViewAsType(source, R.id.tvArticle, "field 'tvArticle'", TextView.class);
    target.tvFarm = Utils.findRequiredViewAsType(source, R.id.tvFarm, "field 'tvFarm'", TextView.class);
    target.tvRedEnvelop = Utils.findRequiredViewAsType(source, R.id.tvRedEnvelop, "field 'tvRedEnvelop'", TextView.class);
    target.tvBoard = Utils.findRequiredViewAsType(source, R.id.tvBoard, "field 'tvBoard'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local so the fields can still be cleared after the binding's own
    // reference is nulled.
    NewContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvQuestion = null;
    target.tvArticle = null;
    target.tvFarm = null;
    target.tvRedEnvelop = null;
    target.tvBoard = null;
  }
}
