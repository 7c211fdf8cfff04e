/*
 * Binds TestActivity's view fields by looking up each id under a root view and casting it to the
 * field's type. The containerRow click goes through a debounced listener to onClickContainerRow.
 * unbind nulls every bound field and detaches that listener. A second unbind throws, because the
 * target reference is cleared on the first call.
 */
package com.lorberen.client.app.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.PhotoWallView;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View containerRowView;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is not found under source or the view is not of the
    // given class. The quoted field name appears in the error message.
    target.btnTestIntro = Utils.findRequiredViewAsType(source, R.id.btn_test_intro, "field 'btnTestIntro'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tvSpanned = Utils.findRequiredViewAsType(source, R.id.tv_spanned, "field 'tvSpanned'", TextView.class);
    target.draweeOverlayTest = Utils.findRequiredViewAsType(source, R.id.drawee_overlay_test, "field 'draweeOverlayTest'", SimpleDraweeView.class);
    target.btnSendStart = Utils.findRequiredViewAsType(source, R.id.btnSendStart, "field 'btnSendStart'", Button.class);
    target.draweeTestTone = Utils.findRequiredViewAsType(source, R.id.draweeTestTone, "field 'draweeTestTone'", SimpleDraweeView.class);
    target.ivImageTone = Utils.findRequiredViewAsType(source, R.id.ivImageTone, "field 'ivImageTone'", ImageView.class);
    target.photoWall = Utils.findRequiredViewAsType(source, R.id.photoWall, "field 'photoWall'", PhotoWallView.class);
    // The raw view is kept in containerRowView so unbind can remove its click listener later.
    view = Utils.findRequiredView(source, R.id.containerRow, "field 'containerRow' and method 'onClickContainerRow'");
    target.containerRow = Utils.castView(view, R.id.containerRow, "field 'containerRow'", LinearLayout.class);
    containerRowView = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so
    // onClickContainerRow runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickContainerRow();
      }
    });
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // A null target means unbind already ran. Calling it twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTestIntro = null;
    target.scrollView = null;
    target.tvSpanned = null;
    target.draweeOverlayTest = null;
    target.btnSendStart = null;
    target.draweeTestTone = null;
    target.ivImageTone = null;
    target.photoWall = null;
    target.containerRow = null;
    target.tvAddress = null;

    // Clearing the listener drops the anonymous listener, which holds a reference to the activity.
    containerRowView.setOnClickListener(null);
    containerRowView = null;
  }
}
