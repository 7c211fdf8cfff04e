/*
 * Looks up the nine profile rows of UserInfoActivity by id and assigns them to its fields. Each
 * lookup is required, so a missing or wrongly typed view fails at bind time with the field name in
 * the message. unbind sets every field and the stored target to null, so the binding no longer
 * holds the activity's views, and it may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window decor view as the search root, so ids anywhere in the activity content are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    target.srvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'srvName'", SettingRowView.class);
    target.srvSignature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'srvSignature'", SettingRowView.class);
    target.srvSex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'srvSex'", SettingRowView.class);
    target.srvAge = Utils.findRequiredViewAsType(source, R.id.age, "field 'srvAge'", SettingRowView.class);
    target.srvAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'srvAddress'", SettingRowView.class);
    target.srvProfession = Utils.findRequiredViewAsType(source, R.id.profession, "field 'srvProfession'", SettingRowView.class);
    target.srvEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'srvEmail'", SettingRowView.class);
    target.srvPlanting = Utils.findRequiredViewAsType(source, R.id.planting, "field 'srvPlanting'", SettingRowView.class);
    target.srvExpert = Utils.findRequiredViewAsType(source, R.id.expert, "field 'srvExpert'", SettingRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // target is cleared just below, so this check turns a second unbind into an explicit error
    // instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.srvName = null;
    target.srvSignature = null;
    target.srvSex = null;
    target.srvAge = null;
    target.srvAddress = null;
    target.srvProfession = null;
    target.srvEmail = null;
    target.srvPlanting = null;
    target.srvExpert = null;
  }
}
