/*
 * Binds the avatar screen's five views to the activity's fields and routes clicks on the change
 * and save buttons to its handler methods. Both button views are also kept in fields so unbind can
 * remove their listeners and release them along with the activity's fields.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class ChangeAvatarActivity_ViewBinding implements Unbinder {
  private ChangeAvatarActivity target;

  private View changeAvatarView;
  private View saveAvatarView;

  @UiThread
  public ChangeAvatarActivity_ViewBinding(ChangeAvatarActivity target) {
    // Searches from the window's decor view, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeAvatarActivity_ViewBinding(final ChangeAvatarActivity target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", SimpleDraweeView.class);
    // Found first as a plain View so the same reference can be cast for the field, kept for
    // unbind, and given the click listener.
    view = Utils.findRequiredView(source, R.id.btn_change_avatar, "field 'btnChangeAvatar' and method 'onClickChangeAvatar'");
    target.btnChangeAvatar = Utils.castView(view, R.id.btn_change_avatar, "field 'btnChangeAvatar'", TextView.class);
    changeAvatarView = view;
    // ButterKnife's debouncing listener drops a click that follows another too closely, so a quick
    // double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_avatar, "field 'btnSaveAvatar' and method 'onClickSaveAvatar'");
    target.btnSaveAvatar = Utils.castView(view, R.id.btn_save_avatar, "field 'btnSaveAvatar'", TextView.class);
    saveAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaveAvatar();
      }
    });
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.containerButtons = Utils.findRequiredViewAsType(source, R.id.container_buttons, "field 'containerButtons'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeAvatarActivity target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.btnChangeAvatar = null;
    target.btnSaveAvatar = null;
    target.tvTip = null;
    target.containerButtons = null;

    // The listeners are removed so the button views no longer hold the activity through their
    // click handlers once it is unbound.
    changeAvatarView.setOnClickListener(null);
    changeAvatarView = null;
    saveAvatarView.setOnClickListener(null);
    saveAvatarView = null;
  }
}
