/*
 * Connects ManageAccountActivity's annotated fields to its layout views and gives four rows click
 * listeners that call the matching handlers. The constructor looks up each view, casts it and
 * stores it on the activity, keeping the clickable views so unbind can detach their listeners.
 * unbind clears the activity fields and the listeners, and a second call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

// Generated code from Butter Knife. Do not modify!
public class ManageAccountActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ManageAccountActivity target;

  /**
   * The four clickable views are kept only so unbind can remove their listeners.
   */
  private View bindPhoneView;

  private View bindWechatView;

  private View changePwdView;

  private View bindQqView;

  @UiThread
  public ManageAccountActivity_ViewBinding(ManageAccountActivity target) {
    // Uses the window's decor view as the root, so views are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManageAccountActivity_ViewBinding(final ManageAccountActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup that throws, naming the field, if the id is missing or has the wrong type,
    // so a layout mismatch fails at bind time instead of later.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    view = Utils.findRequiredView(source, R.id.bind_phone, "field 'bindPhone' and method 'bindPhone'");
    target.bindPhone = Utils.castView(view, R.id.bind_phone, "field 'bindPhone'", SettingRowView.class);
    bindPhoneView = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not start the
    // phone flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_wechat, "field 'bindWechat' and method 'bindWechat'");
    target.bindWechat = Utils.castView(view, R.id.bind_wechat, "field 'bindWechat'", SettingRowView.class);
    bindWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindWechat();
      }
    });
    // The change-password row is bound under the changePwd field, but its click goes to
    // changePassword.
    view = Utils.findRequiredView(source, R.id.btn_change_pwd, "field 'changePwd' and method 'changePassword'");
    target.changePwd = Utils.castView(view, R.id.btn_change_pwd, "field 'changePwd'", SettingRowView.class);
    changePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_qq, "field 'bindQQ' and method 'bindQQ'");
    target.bindQQ = Utils.castView(view, R.id.bind_qq, "field 'bindQQ'", SettingRowView.class);
    bindQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindQQ();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageAccountActivity target = this.target;
    // Guards against a double unbind, which would otherwise hit null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.bindPhone = null;
    target.bindWechat = null;
    target.changePwd = null;
    target.bindQQ = null;

    // Detaching the listeners drops their reference to the activity, so the views no longer keep
    // it reachable.
    bindPhoneView.setOnClickListener(null);
    bindPhoneView = null;
    bindWechatView.setOnClickListener(null);
    bindWechatView = null;
    changePwdView.setOnClickListener(null);
    changePwdView = null;
    bindQqView.setOnClickListener(null);
    bindQqView = null;
  }
}
