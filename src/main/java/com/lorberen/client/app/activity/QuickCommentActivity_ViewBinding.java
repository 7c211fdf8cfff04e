/*
 * Binds QuickCommentActivity's text box and send button by id and routes debounced taps on the
 * button to onClickSend. unbind clears both fields and the listener, and it throws if called a
 * second time.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class QuickCommentActivity_ViewBinding implements Unbinder {
  private QuickCommentActivity target;

  private View btnSendView;

  @UiThread
  public QuickCommentActivity_ViewBinding(QuickCommentActivity target) {
    // The lookup root is the window's decor view, so both ids may sit anywhere in the activity's
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickCommentActivity_ViewBinding(final QuickCommentActivity target, View source) {
    this.target = target;

    View view;
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    // One lookup serves both the field and the click target. It throws IllegalStateException if
    // btnSend is missing or is not a TextView.
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClickSend'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", TextView.class);
    btnSendView = view;
    // Drops a tap that arrives before the main thread runs again after an accepted tap, so a fast
    // double tap calls onClickSend only once.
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
    QuickCommentActivity target = this.target;
    // target is nulled right after this check, so a repeated unbind always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.btnSend = null;

    // The listener captured the activity, so removing it drops the view's reference back to the
    // activity.
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
