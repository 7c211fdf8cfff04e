/*
 * Assigns SetPasswordActivity's two password fields and done button from views found by id, and
 * nulls them on unbind; the one-argument constructor looks them up in the window's decor view.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class SetPasswordActivity_ViewBinding implements Unbinder {
  private SetPasswordActivity target;

  @UiThread
  public SetPasswordActivity_ViewBinding(SetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPasswordActivity_ViewBinding(SetPasswordActivity target, View source) {
    this.target = target;

    target.mEtNewPwd = Utils.findRequiredViewAsType(source, R.id.cet_new_pwd, "field 'mEtNewPwd'", EditText.class);
    target.mEtReNewPwd = Utils.findRequiredViewAsType(source, R.id.cet_repwd, "field 'mEtReNewPwd'", EditText.class);
    // The done button is bound as a plain View, so no class check is made for it.
    target.mBtnDone = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPasswordActivity target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtNewPwd = null;
    target.mEtReNewPwd = null;
    target.mBtnDone = null;
  }
}
