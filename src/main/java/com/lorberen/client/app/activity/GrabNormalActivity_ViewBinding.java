/*
 * Connects GrabNormalActivity's views to its fields and click methods, and undoes that on unbind.
 * The one-argument constructor searches from the activity's window, and the two-argument
 * constructor looks up the grab icon, wish text, avatar and view-result link. Clicks on the icon
 * go to onClickGrab and clicks on the link go to onClickOpenResult. unbind clears all four fields
 * and both listeners and may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class GrabNormalActivity_ViewBinding implements Unbinder {
  private GrabNormalActivity target;

  /**
   * Kept for unbind: view2131296762 holds the grab icon and view2131297304 holds the view-result
   * link.
   */
  private View view2131296762;

  private View view2131297304;

  @UiThread
  public GrabNormalActivity_ViewBinding(GrabNormalActivity target) {
    // The decor view lets lookups reach every view in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrabNormalActivity_ViewBinding(final GrabNormalActivity target, View source) {
    this.target = target;

    View view;
    // This view is needed twice, as a field and as a click target, so it is found once and then
    // cast to ImageView.
    view = Utils.findRequiredView(source, R.id.iv_grab, "field 'ivGrab' and method 'onClickGrab'");
    target.ivGrab = Utils.castView(view, R.id.iv_grab, "field 'ivGrab'", ImageView.class);
    view2131296762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGrab();
      }
    });
    target.tvWishMessage = Utils.findRequiredViewAsType(source, R.id.tv_wish_message, "field 'tvWishMessage'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_head_img, "field 'ivAvatar'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.tv_view_result, "field 'tvViewResult' and method 'onClickOpenResult'");
    target.tvViewResult = Utils.castView(view, R.id.tv_view_result, "field 'tvViewResult'", TextView.class);
    view2131297304 = view;
    // The debouncing listener ignores quick repeat taps, so one burst does not run
    // onClickOpenResult twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenResult();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GrabNormalActivity target = this.target;
    // Fails fast on a second unbind instead of dereferencing listeners that were already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGrab = null;
    target.tvWishMessage = null;
    target.ivAvatar = null;
    target.tvViewResult = null;

    // Detaching the listeners removes their reference to the activity, so it can be collected.
    view2131296762.setOnClickListener(null);
    view2131296762 = null;
    view2131297304.setOnClickListener(null);
    view2131297304 = null;
  }
}
