/*
 * Wires the sign-up verification screen's views to its activity. The constructor looks up the
 * phone and code inputs and seven buttons under one root view. It stores four of them in the
 * activity's fields and gives each button a debounced click listener that calls the matching
 * onClick method. unbind() undoes all of this and can run only once per binding.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class SignUpVerifyActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind() sets it to null, and a second unbind() detects that and fails.
   */
  private SignUpVerifyActivity target;

  /**
   * Each clicked view is kept here so that unbind() can remove its listener. Only four of these
   * views also get an activity field.
   */
  private View sendViewRef;
  private View nextStepViewRef;
  private View protocolViewRef;
  private View privacyViewRef;
  private View wechatLoginViewRef;
  private View qqLoginViewRef;
  private View backViewRef;

  @UiThread
  public SignUpVerifyActivity_ViewBinding(SignUpVerifyActivity target) {
    // With only an activity, the whole window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpVerifyActivity_ViewBinding(final SignUpVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
    // One lookup serves both the btnSend field and its click handler. The description string is
    // what a missing-view error reports.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onClickSend'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    sendViewRef = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before its debounce resets, so a
    // fast double tap calls onClickSend() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'onClickNextStep'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    nextStepViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNextStep();
      }
    });
    // From here on, the buttons only trigger methods. The activity holds no field for them, so
    // unbind() clears only their listeners.
    view = Utils.findRequiredView(source, R.id.btn_protocol, "method 'onClickProtocol'");
    protocolViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProtocol();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy, "method 'onClickPrivacy'");
    privacyViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wechat_login, "method 'onClickWechatLogin'");
    wechatLoginViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWechatLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_qq_login, "method 'onClickQQLogin'");
    qqLoginViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQQLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickBack'");
    backViewRef = view;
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
    SignUpVerifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are released, so an exception later in this method
    // still leaves the binding marked as cleared.
    this.target = null;

    target.etPhone = null;
    target.etVerifyCode = null;
    target.btnSend = null;
    target.btnNextStep = null;

    // Removing each listener drops the anonymous class's reference to the activity, so the views
    // no longer keep it alive.
    sendViewRef.setOnClickListener(null);
    sendViewRef = null;
    nextStepViewRef.setOnClickListener(null);
    nextStepViewRef = null;
    protocolViewRef.setOnClickListener(null);
    protocolViewRef = null;
    privacyViewRef.setOnClickListener(null);
    privacyViewRef = null;
    wechatLoginViewRef.setOnClickListener(null);
    wechatLoginViewRef = null;
    qqLoginViewRef.setOnClickListener(null);
    qqLoginViewRef = null;
    backViewRef.setOnClickListener(null);
    backViewRef = null;
  }
}
