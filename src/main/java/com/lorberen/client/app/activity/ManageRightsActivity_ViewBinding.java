/*
 * Connects ManageRightsActivity's title bar and two setting rows to their layout views by id. Each
 * lookup requires the view to exist and to have the declared type. unbind drops the link to the
 * activity and nulls the three fields. A second call to unbind throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class ManageRightsActivity_ViewBinding implements Unbinder {
  private ManageRightsActivity target;

  @UiThread
  public ManageRightsActivity_ViewBinding(ManageRightsActivity target) {
    // Without an explicit root, the views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManageRightsActivity_ViewBinding(ManageRightsActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.vDeny = Utils.findRequiredViewAsType(source, R.id.item_blockingMe, "field 'vDeny'", SettingRowView.class);
    target.vBlockUser = Utils.findRequiredViewAsType(source, R.id.item_blockUser, "field 'vBlockUser'", SettingRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageRightsActivity target = this.target;
    // target doubles as the "still bound" marker, so calling unbind twice fails here instead of
    // quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.vDeny = null;
    target.vBlockUser = null;
  }
}
