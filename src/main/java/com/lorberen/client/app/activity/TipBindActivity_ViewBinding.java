/*
 * Wires a tip-bind activity's avatar, name and two buttons through ButterKnife, and undoes that
 * wiring on unbind. The constructor looks each view up by id in the given root and stores it in
 * the activity's fields. It attaches debounced click listeners that call onClickNotBind and
 * onClickBind. unbind must run once afterwards to null those fields and detach both listeners.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class TipBindActivity_ViewBinding implements Unbinder {
  private TipBindActivity target;

  /**
   * Held so unbind can detach the listener; the same view is also stored on the activity as
   * btnNotBind.
   */
  private View viewBtnNotBind;

  /**
   * The bind button has no activity field, so this is the only reference unbind can use to clear
   * its listener.
   */
  private View viewBtnBind;

  @UiThread
  public TipBindActivity_ViewBinding(TipBindActivity target) {
    // With no explicit root, views are searched in the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipBindActivity_ViewBinding(final TipBindActivity target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_not_bind, "field 'btnNotBind' and method 'onClickNotBind'");
    target.btnNotBind = Utils.castView(view, R.id.btn_not_bind, "field 'btnNotBind'", TextView.class);
    viewBtnNotBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNotBind();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bind, "method 'onClickBind'");
    viewBtnBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBind();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TipBindActivity target = this.target;
    // Clearing target on the first call makes a second unbind throw here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.btnNotBind = null;

    viewBtnNotBind.setOnClickListener(null);
    viewBtnNotBind = null;
    viewBtnBind.setOnClickListener(null);
    viewBtnBind = null;
  }
}
