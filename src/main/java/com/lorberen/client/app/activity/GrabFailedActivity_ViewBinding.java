/*
 * Binds GrabFailedActivity's three view fields by id and attaches debounced click listeners that
 * call onClickOpenResult and onClickBack. unbind clears the fields and detaches both listeners.
 * After that the binding is spent, and a second call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class GrabFailedActivity_ViewBinding implements Unbinder {
  private GrabFailedActivity target;

  /**
   * Only the clickable views are kept here. They have no field on the activity, so these
   * references are the only handles unbind has for removing their listeners.
   */
  private View viewTvViewResult;

  private View viewIvBack;

  @UiThread
  public GrabFailedActivity_ViewBinding(GrabFailedActivity target) {
    // Uses the decor view as the search root, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrabFailedActivity_ViewBinding(final GrabFailedActivity target, View source) {
    this.target = target;

    View view;
    target.tvWishMessage = Utils.findRequiredViewAsType(source, R.id.tv_wish_message, "field 'tvWishMessage'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_head_img, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tvErrorMessage'", TextView.class);
    // These views need no field, only a click target. A missing id still fails here, with the
    // method named in the message.
    view = Utils.findRequiredView(source, R.id.tv_view_result, "method 'onClickOpenResult'");
    viewTvViewResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOpenResult();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GrabFailedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWishMessage = null;
    target.ivAvatar = null;
    target.tvErrorMessage = null;

    viewTvViewResult.setOnClickListener(null);
    viewTvViewResult = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
