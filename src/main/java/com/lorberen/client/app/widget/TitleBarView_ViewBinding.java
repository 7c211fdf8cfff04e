/*
 * Binds the child views of a TitleBarView to its fields by looking each one up by id in a source
 * view, and clears them again through unbind. The one-argument constructor uses the target itself
 * as the source view. The binding holds the target until unbind, which may run only once.
 */
package com.lorberen.client.app.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.lorberen.client.R;

public class TitleBarView_ViewBinding implements Unbinder {
  private TitleBarView target;

  @UiThread
  public TitleBarView_ViewBinding(TitleBarView target) {
    this(target, target);
  }

  @UiThread
  public TitleBarView_ViewBinding(TitleBarView target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class fails here, and the field
    // name string appears in the error message.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.ivLeft, "field 'ivLeft'", ImageView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tvRight, "field 'tvRight'", TextView.class);
    target.tvCenter = Utils.findRequiredViewAsType(source, R.id.tvCenter, "field 'tvCenter'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", BGABadgeImageView.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.container, "field 'parentView'", RelativeLayout.class);
    // underline is bound as a plain View, so only its presence is checked, not its class.
    target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleBarView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored target first means a second unbind call hits the check above and throws
    // instead of clearing again.
    this.target = null;

    target.ivLeft = null;
    target.tvRight = null;
    target.tvCenter = null;
    target.ivRight = null;
    target.parentView = null;
    target.underline = null;
  }
}
