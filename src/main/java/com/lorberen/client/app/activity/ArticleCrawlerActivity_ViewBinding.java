/*
 * Binds an ArticleCrawlerActivity to its layout. It fills eight view fields, and four of those
 * views also send clicks to the activity's handlers: edit text, edit image, edit title and submit.
 * The constructor stores each clickable view in a field of this class so that unbind() can remove
 * its listener later. unbind() clears the activity's fields and those listeners. A second call
 * throws because target is already null.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;

public class ArticleCrawlerActivity_ViewBinding implements Unbinder {
  private ArticleCrawlerActivity target;

  /**
   * Each of these four fields holds one clickable view, so unbind() can set that view's listener
   * to null. They pair with srvEditText, srvEditImage, srvEditTitle and btnSubmit in that order.
   */
  private View view7f0900db;

  private View view7f0900e0;

  private View view7f0900e1;

  private View view7f0900a3;

  @UiThread
  public ArticleCrawlerActivity_ViewBinding(ArticleCrawlerActivity target) {
    // Delegates to the two-argument constructor, using the decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleCrawlerActivity_ViewBinding(final ArticleCrawlerActivity target, View source) {
    this.target = target;

    View view;
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.containerStatus = Utils.findRequiredViewAsType(source, R.id.containerStatus, "field 'containerStatus'", LinearLayout.class);
    // The view is found once, then used twice: it is cast into the activity field, and the same
    // instance gets the click listener. That way the field and the handler always refer to one
    // view.
    view = Utils.findRequiredView(source, R.id.srvEditText, "field 'srvEditText' and method 'onClickEditText'");
    // The cast checks that the view really is a SettingRowView and reports the field name if it is
    // not.
    target.srvEditText = Utils.castView(view, R.id.srvEditText, "field 'srvEditText'", SettingRowView.class);
    view7f0900db = view;
    // A DebouncingOnClickListener routes the click through doClick, which calls the activity's
    // handler. Repeated taps in quick succession are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditText();
      }
    });
    view = Utils.findRequiredView(source, R.id.srvEditImage, "field 'srvEditImage' and method 'onClickEditImage'");
    target.srvEditImage = Utils.castView(view, R.id.srvEditImage, "field 'srvEditImage'", SettingRowView.class);
    view7f0900e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.srvEditTitle, "field 'srvEditTitle' and method 'onClickEditTitle'");
    target.srvEditTitle = Utils.castView(view, R.id.srvEditTitle, "field 'srvEditTitle'", SettingRowView.class);
    view7f0900e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditTitle();
      }
    });
    // btnSubmit is typed as TextView, so the layout element under this id must be a TextView or
    // one of its subclasses.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClickSubmit'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    view7f0900a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    // containerOperation gets no listener, so unbind() only nulls its field.
    target.containerOperation = Utils.findRequiredViewAsType(source, R.id.containerOperation, "field 'containerOperation'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleCrawlerActivity target = this.target;
    // Guards against a second unbind. The target is read into a local and the field is cleared
    // before any other work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.tvStatus = null;
    target.containerStatus = null;
    target.srvEditText = null;
    target.srvEditImage = null;
    target.srvEditTitle = null;
    target.btnSubmit = null;
    target.containerOperation = null;

    // Each listener is removed before its field is cleared. After unbind returns, no bound view
    // still calls into the activity.
    view7f0900db.setOnClickListener(null);
    view7f0900db = null;
    view7f0900e0.setOnClickListener(null);
    view7f0900e0 = null;
    view7f0900e1.setOnClickListener(null);
    view7f0900e1 = null;
    view7f0900a3.setOnClickListener(null);
    view7f0900a3 = null;
  }
}
