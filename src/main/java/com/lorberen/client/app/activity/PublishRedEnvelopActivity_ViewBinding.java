/*
 * Binds the activity's view fields. The constructor looks up each id in a source view and assigns
 * the typed view to the matching field, and unbind clears them again. Each lookup is required, so
 * a missing or wrongly typed view fails at binding time with a message that names the field.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;

public class PublishRedEnvelopActivity_ViewBinding implements Unbinder {
  private PublishRedEnvelopActivity target;

  @UiThread
  public PublishRedEnvelopActivity_ViewBinding(PublishRedEnvelopActivity target) {
    // Defaults the source to the window's decor view, so the layout must already be set; onCreate
    // calls ButterKnife.bind after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PublishRedEnvelopActivity_ViewBinding(PublishRedEnvelopActivity target, View source) {
    this.target = target;

    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnDone'", Button.class);
    target.etCount = Utils.findRequiredViewAsType(source, R.id.et_num, "field 'etCount'", EditText.class);
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_balance, "field 'etAmount'", EditText.class);
    target.switchKey = Utils.findRequiredViewAsType(source, R.id.switch_key, "field 'switchKey'", SettingRowView.class);
    target.etKey = Utils.findRequiredViewAsType(source, R.id.et_key, "field 'etKey'", EditText.class);
    target.etWishMsg = Utils.findRequiredViewAsType(source, R.id.et_wish_msg, "field 'etWishMsg'", EditText.class);
    target.tvToggleRETypes = Utils.findRequiredViewAsType(source, R.id.tv_toggle_type, "field 'tvToggleRETypes'", TextView.class);
    target.tvTypeDescription = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvTypeDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishRedEnvelopActivity target = this.target;
    // Setting target to null means a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDone = null;
    target.etCount = null;
    target.etAmount = null;
    target.switchKey = null;
    target.etKey = null;
    target.etWishMsg = null;
    target.tvToggleRETypes = null;
    target.tvTypeDescription = null;
  }
}
