/*
 * Binds ConfirmPayDialog's annotated view fields to the views of its inflated layout and clears
 * them again. ButterKnife.bind in ConfirmPayDialog returns an instance of this class as the
 * Unbinder that its onDestroyView calls.
 */
package com.lorberen.client.app.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class ConfirmPayDialog_ViewBinding implements Unbinder {
  private ConfirmPayDialog target;

  @UiThread
  public ConfirmPayDialog_ViewBinding(ConfirmPayDialog target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type and throws otherwise, naming the
    // field in the message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.cbWallet = Utils.findRequiredViewAsType(source, R.id.cb_wallet, "field 'cbWallet'", SettingRowView.class);
    target.cbAlipay = Utils.findRequiredViewAsType(source, R.id.cb_alipay, "field 'cbAlipay'", SettingRowView.class);
    target.cbWechat = Utils.findRequiredViewAsType(source, R.id.cb_wechat, "field 'cbWechat'", SettingRowView.class);
    target.containerPayType = Utils.findRequiredViewAsType(source, R.id.container_pay_type, "field 'containerPayType'", LinearLayout.class);
    target.etWalletPassword = Utils.findRequiredViewAsType(source, R.id.et_wallet_password, "field 'etWalletPassword'", EditText.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmPayDialog target = this.target;
    // A second unbind throws instead of passing silently; clearing target first makes each binding
    // usable once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to its destroyed views.
    target.titlebar = null;
    target.tvAmount = null;
    target.cbWallet = null;
    target.cbAlipay = null;
    target.cbWechat = null;
    target.containerPayType = null;
    target.etWalletPassword = null;
    target.btnOk = null;
  }
}
