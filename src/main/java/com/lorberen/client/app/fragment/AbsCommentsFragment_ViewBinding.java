/*
 * Connects AbsCommentsFragment's input field and send button to views in a layout, and routes
 * send-button clicks to onClickSend through a debouncing listener. The constructor fails at once
 * if a required view is missing. unbind clears the fields and the click listener and may be called
 * only once.
 */
package com.lorberen.client.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class AbsCommentsFragment_ViewBinding implements Unbinder {
  private AbsCommentsFragment target;

  /**
   * Keeps the send button so unbind can remove its click listener.
   */
  private View view2131296354;

  @UiThread
  public AbsCommentsFragment_ViewBinding(final AbsCommentsFragment target, View source) {
    this.target = target;

    View view;
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClickSend'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", TextView.class);
    view2131296354 = view;
    // The debouncing listener ignores clicks that come in quick succession, which limits repeated
    // sends.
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
    AbsCommentsFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.btnSend = null;

    view2131296354.setOnClickListener(null);
    view2131296354 = null;
  }
}
