/*
 * Connects GrabLockedActivity's views to its fields and click methods, and undoes that on unbind.
 * The one-argument constructor uses the activity's window as the search root and passes it to the
 * two-argument constructor, which looks up the grab button, wish text, avatar and key input. It
 * also routes clicks on the grab button and the back view to onClickGrab and onClickBack. unbind
 * clears those fields and listeners and may run only once per binding.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class GrabLockedActivity_ViewBinding implements Unbinder {
  private GrabLockedActivity target;

  /**
   * Kept only so unbind can detach the grab button's listener; view2131296750 does the same for
   * the back view.
   */
  private View view2131296376;

  private View view2131296750;

  @UiThread
  public GrabLockedActivity_ViewBinding(GrabLockedActivity target) {
    // The decor view is the root of the whole window, so every id below is searched across the
    // full activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrabLockedActivity_ViewBinding(final GrabLockedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_grab, "field 'btnGrab' and method 'onClickGrab'");
    target.btnGrab = Utils.castView(view, R.id.btn_grab, "field 'btnGrab'", Button.class);
    view2131296376 = view;
    // DebouncingOnClickListener drops a rapid repeat tap, so one burst of taps does not start two
    // grabs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGrab();
      }
    });
    target.tvWishMessage = Utils.findRequiredViewAsType(source, R.id.tv_wish_message, "field 'tvWishMessage'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_head_img, "field 'ivAvatar'", SimpleDraweeView.class);
    target.etKey = Utils.findRequiredViewAsType(source, R.id.et_key, "field 'etKey'", EditText.class);
    // The back view is bound only for its click, so no field on the activity holds it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    view2131296750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GrabLockedActivity target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on views that were already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGrab = null;
    target.tvWishMessage = null;
    target.ivAvatar = null;
    target.etKey = null;

    // Removing the listeners drops their reference to the activity, so views that outlive it do
    // not keep it alive.
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296750.setOnClickListener(null);
    view2131296750 = null;
  }
}
