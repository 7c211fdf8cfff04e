/*
 * Wires UpgradeActivity's views by id from a root view, and routes clicks on the start and close
 * buttons to onClickStart and onClickClose through DebouncingOnClickListener. The two clickable
 * views are kept so unbind can detach their listeners. unbind also nulls every bound field, and it
 * may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class UpgradeActivity_ViewBinding implements Unbinder {
  private UpgradeActivity target;

  private View viewBtnStart;

  private View viewIvClose;

  @UiThread
  public UpgradeActivity_ViewBinding(UpgradeActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set;
    // UpgradeActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpgradeActivity_ViewBinding(final UpgradeActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvReleaseNote = Utils.findRequiredViewAsType(source, R.id.tv_release_note, "field 'tvReleaseNote'", TextView.class);
    // findRequiredView fails when the id is missing, and castView then checks the type; the
    // description names both the field and the click method for the error text.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onClickStart'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", TextView.class);
    viewBtnStart = view;
    // Debouncing drops rapid repeat taps, so a double tap reaches onClickStart once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStart();
      }
    });
    target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.containerPb = Utils.findRequiredViewAsType(source, R.id.container_pb, "field 'containerPb'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClickClose'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgradeActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvReleaseNote = null;
    target.btnStart = null;
    target.pbDownload = null;
    target.tvPercent = null;
    target.containerPb = null;
    target.ivClose = null;

    // Clearing the listeners drops their captured references to the activity.
    viewBtnStart.setOnClickListener(null);
    viewBtnStart = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
