/*
 * Connects ImageDetailActivity's title container and like checkbox to its layout, and routes
 * clicks on the checkbox and four buttons to its handler methods. The title container and checkbox
 * are written into the activity's fields, while the four buttons only get listeners. Each
 * clickable view is kept in a field so that unbind can detach its listener. Clicks go through
 * DebouncingOnClickListener, which ignores rapid repeat clicks.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.CheckableImageView;

public class ImageDetailActivity_ViewBinding implements Unbinder {
  private ImageDetailActivity target;

  private View cbLikeView;
  private View btnBackView;
  private View btnOptionView;
  private View btnEditView;
  private View btnCollectView;

  @UiThread
  public ImageDetailActivity_ViewBinding(ImageDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageDetailActivity_ViewBinding(final ImageDetailActivity target, View source) {
    this.target = target;

    View view;
    // The id containerTitlebar is bound to the field named titlebar, as a LinearLayout.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.containerTitlebar, "field 'titlebar'", LinearLayout.class);
    // The same view is looked up once, cast to CheckableImageView for the field and also given the
    // click handler.
    view = Utils.findRequiredView(source, R.id.cbLike, "field 'cbLike' and method 'onClickCheckboxLike'");
    target.cbLike = Utils.castView(view, R.id.cbLike, "field 'cbLike'", CheckableImageView.class);
    cbLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckboxLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClickBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOption, "method 'onClickOption'");
    btnOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEdit, "method 'onClickEdit'");
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCollect, "method 'onClickCollect'");
    btnCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw; the listeners are removed so that the
    // views no longer call into the activity.
    this.target = null;

    target.titlebar = null;
    target.cbLike = null;

    cbLikeView.setOnClickListener(null);
    cbLikeView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnOptionView.setOnClickListener(null);
    btnOptionView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnCollectView.setOnClickListener(null);
    btnCollectView = null;
  }
}
