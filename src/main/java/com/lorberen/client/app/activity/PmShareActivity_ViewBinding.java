/*
 * Connects PmShareActivity's views and click handlers to the inflated layout and releases them
 * again. The constructor looks up the title, container and message views by id and fails if any of
 * them is missing. It then wires the cancel and send views to onClickCancel and onClickSend
 * through debouncing listeners, and the two View fields keep those views so unbind can detach the
 * listeners. unbind works only once: it clears target first and throws if called again.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class PmShareActivity_ViewBinding implements Unbinder {
  private PmShareActivity target;

  private View view2131297198;

  private View view2131297273;

  @UiThread
  public PmShareActivity_ViewBinding(PmShareActivity target) {
    // With no explicit source, the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PmShareActivity_ViewBinding(final PmShareActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'container'", FrameLayout.class);
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickCancel'");
    view2131297198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send, "method 'onClickSend'");
    view2131297273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PmShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.container = null;
    target.etMessage = null;

    view2131297198.setOnClickListener(null);
    view2131297198 = null;
    view2131297273.setOnClickListener(null);
    view2131297273 = null;
  }
}
