/*
 * Binds SelectPayTypeDialog's annotated fields to the views of its layout and clears them on
 * unbind. SelectPayTypeDialog keeps the instance returned by its first ButterKnife.bind call and
 * calls its unbind in onDestroyView.
 */
package com.lorberen.client.app.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.RadioGroupLinearLayout;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class SelectPayTypeDialog_ViewBinding implements Unbinder {
  private SelectPayTypeDialog target;

  @UiThread
  public SelectPayTypeDialog_ViewBinding(SelectPayTypeDialog target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, throws with the field name in the message.
    target.cbWallet = Utils.findRequiredViewAsType(source, R.id.cb_wallet, "field 'cbWallet'", SettingRowView.class);
    target.cbAlipay = Utils.findRequiredViewAsType(source, R.id.cb_alipay, "field 'cbAlipay'", SettingRowView.class);
    target.cbWechat = Utils.findRequiredViewAsType(source, R.id.cb_wechat, "field 'cbWechat'", SettingRowView.class);
    target.rgPayType = Utils.findRequiredViewAsType(source, R.id.rg_pay_type, "field 'rgPayType'", RadioGroupLinearLayout.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPayTypeDialog target = this.target;
    // Unbinding twice throws; target is cleared before the fields so each binding is used only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbWallet = null;
    target.cbAlipay = null;
    target.cbWechat = null;
    target.rgPayType = null;
    target.titlebar = null;
  }
}
