/*
 * Binds ChangeUserInfoActivity's view fields to their layout views by id and clears them again.
 * The constructor finds each required view under a root view and casts it to the field's type, and
 * unbind nulls the same fields so the activity no longer holds its views.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class ChangeUserInfoActivity_ViewBinding implements Unbinder {
  private ChangeUserInfoActivity target;

  @UiThread
  public ChangeUserInfoActivity_ViewBinding(ChangeUserInfoActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeUserInfoActivity_ViewBinding(ChangeUserInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // a different type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.ivCamera = Utils.findRequiredViewAsType(source, R.id.iv_change_head, "field 'ivCamera'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivAvatar'", SimpleDraweeView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_change_name, "field 'etName'", EditText.class);
    target.etSignature = Utils.findRequiredViewAsType(source, R.id.et_change_signature, "field 'etSignature'", EditText.class);
    target.sexView = Utils.findRequiredViewAsType(source, R.id.change_sex, "field 'sexView'", SettingRowView.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.change_birthyear, "field 'ageView'", SettingRowView.class);
    target.etProfession = Utils.findRequiredViewAsType(source, R.id.et_change_profession, "field 'etProfession'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.change_address, "field 'addressView'", SettingRowView.class);
    target.etPlanting = Utils.findRequiredViewAsType(source, R.id.et_change_planting, "field 'etPlanting'", EditText.class);
    target.etExpert = Utils.findRequiredViewAsType(source, R.id.et_change_expert, "field 'etExpert'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeUserInfoActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast.
    this.target = null;

    target.titleBar = null;
    target.ivCamera = null;
    target.ivAvatar = null;
    target.etName = null;
    target.etSignature = null;
    target.sexView = null;
    target.ageView = null;
    target.etProfession = null;
    target.addressView = null;
    target.etPlanting = null;
    target.etExpert = null;
  }
}
