/*
 * Connects the views of InvitationRegisterActivity's layout to the activity's fields and clears
 * them again. The one-argument constructor uses the window's decor view as the search root and
 * passes it to the two-argument constructor. That constructor looks up each required id and casts
 * the view to the field's type. unbind nulls every field it set and also drops the stored target,
 * so unbind can run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class InvitationRegisterActivity_ViewBinding implements Unbinder {
  private InvitationRegisterActivity target;

  @UiThread
  public InvitationRegisterActivity_ViewBinding(InvitationRegisterActivity target) {
    // The decor view is the root of the whole window, so every id below is searched across the
    // full activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationRegisterActivity_ViewBinding(InvitationRegisterActivity target, View source) {
    this.target = target;

    // A required lookup fails immediately when the id is absent or has the wrong view type,
    // instead of leaving a null field to fail later.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.tvInvitationCode = Utils.findRequiredViewAsType(source, R.id.tv_invitation_code, "field 'tvInvitationCode'", TextView.class);
    target.ivShareWxFriend = Utils.findRequiredViewAsType(source, R.id.iv_share_wx_friend, "field 'ivShareWxFriend'", ImageView.class);
    target.ivShareWxCircle = Utils.findRequiredViewAsType(source, R.id.iv_share_wx_circle, "field 'ivShareWxCircle'", ImageView.class);
    target.ivShareQq = Utils.findRequiredViewAsType(source, R.id.iv_share_qq, "field 'ivShareQq'", ImageView.class);
    target.ivShareQzone = Utils.findRequiredViewAsType(source, R.id.iv_share_qzone, "field 'ivShareQzone'", ImageView.class);
    target.tvPrizePool = Utils.findRequiredViewAsType(source, R.id.tv_prize_pool, "field 'tvPrizePool'", TextView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
      target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_ad_invitation, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationRegisterActivity target = this.target;
    // Because the target was set to null on the first call, a second unbind lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled in the same set as the constructor assigned them, so the activity
    // keeps no view references after unbinding.
    target.titlebar = null;
    target.tvInvitationCode = null;
    target.ivShareWxFriend = null;
    target.ivShareWxCircle = null;
    target.ivShareQq = null;
    target.ivShareQzone = null;
    target.tvPrizePool = null;
    target.tvMore = null;
      target.imageView = null;
  }
}
