/*
 * Looks up the title bar, change button and three password fields of ResetPasswordActivity in a
 * view tree and assigns them to the activity's fields. No listeners are attached here, because the
 * activity registers its own. unbind nulls the fields once and throws if called again.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // With no view given, lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    // The change button field is a plain View, so no type cast is requested.
    target.mBtnChange = Utils.findRequiredView(source, R.id.btn_change_pwd, "field 'mBtnChange'");
    target.mEtOldPwd = Utils.findRequiredViewAsType(source, R.id.ce_old_pwd, "field 'mEtOldPwd'", EditText.class);
    target.mEtNewPwd = Utils.findRequiredViewAsType(source, R.id.ce_new_pwd, "field 'mEtNewPwd'", EditText.class);
    target.mEtReNewPwd = Utils.findRequiredViewAsType(source, R.id.ce_repeat_new_pwd, "field 'mEtReNewPwd'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second unbind throws here, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.mBtnChange = null;
    target.mEtOldPwd = null;
    target.mEtNewPwd = null;
    target.mEtReNewPwd = null;
  }
}
