/*
 * Assigns the seven views of RewardActivity (icon, ad name, tip, money, OK button, envelope
 * container and popup frame) from a view tree into its fields, each checked for presence and cast
 * to the field's type. No listeners are attached, because the activity sets its own. unbind nulls
 * each field once; a second call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class RewardActivity_ViewBinding implements Unbinder {
  private RewardActivity target;

  @UiThread
  public RewardActivity_ViewBinding(RewardActivity target) {
    // With no view given, lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardActivity_ViewBinding(RewardActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, if the id is missing from the tree or
    // the view has the wrong type.
    target.ivUserLogo = Utils.findRequiredViewAsType(source, R.id.iv_user_logo, "field 'ivUserLogo'", SimpleDraweeView.class);
    target.tvAdName = Utils.findRequiredViewAsType(source, R.id.tv_ad_name, "field 'tvAdName'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
    target.containerRedEnvelope = Utils.findRequiredViewAsType(source, R.id.container_red_envelope, "field 'containerRedEnvelope'", LinearLayout.class);
    target.popupReward = Utils.findRequiredViewAsType(source, R.id.popup_reward, "field 'popupReward'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardActivity target = this.target;
    // Clearing target before the fields makes a repeated unbind fail on this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserLogo = null;
    target.tvAdName = null;
    target.tvTip = null;
    target.tvMoney = null;
    target.btnOk = null;
    target.containerRedEnvelope = null;
    target.popupReward = null;
  }
}
