/*
 * Binds an AppreciateActivity to its layout: the avatar, user name and random-amount views are
 * looked up by id from the source view and stored on the activity, and clicks on the other-amount
 * view are sent to onClickOtherAmount. unbind() undoes this by clearing those fields and the
 * listener, and it may be called only once per binding.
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

public class AppreciateActivity_ViewBinding implements Unbinder {
  private AppreciateActivity target;

  /**
   * Only the click view is kept here, because unbind() needs it to detach the listener. The other
   * views live only in the activity's fields.
   */
  private View view7f090067;

  @UiThread
  public AppreciateActivity_ViewBinding(AppreciateActivity target) {
    // With no explicit source, the window's decor view is searched, so every id must be somewhere
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppreciateActivity_ViewBinding(final AppreciateActivity target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvRandom = Utils.findRequiredViewAsType(source, R.id.tv_random, "field 'tvRandom'", TextView.class);
    // Looked up without a cast because the activity keeps no field for this view. It is needed
    // only for its click listener.
    view = Utils.findRequiredView(source, R.id.tv_other_amount, "method 'onClickOtherAmount'");
    view7f090067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOtherAmount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppreciateActivity target = this.target;
    // A second unbind() fails here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvUserName = null;
    target.tvRandom = null;

    // Detaching the listener drops the anonymous class's hold on the activity, so the view no
    // longer calls into it.
    view7f090067.setOnClickListener(null);
    view7f090067 = null;
  }
}
