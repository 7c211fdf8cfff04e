/*
 * Connects NewBoardOptionActivity's four option views to its click handlers. The constructor finds
 * each required view by id, keeps a reference and installs a DebouncingOnClickListener that
 * forwards the click to the activity. unbind detaches the listeners and clears the references, and
 * it throws if it is called twice.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class NewBoardOptionActivity_ViewBinding implements Unbinder {
  private NewBoardOptionActivity target;

  private View tvNewBoardView;
  private View tvUploadImageView;
  private View tvCrawlWebImageView;
  private View tvCancelView;

  @UiThread
  public NewBoardOptionActivity_ViewBinding(NewBoardOptionActivity target) {
    // This delegates to the two-argument constructor, using the activity window's decor view as
    // the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewBoardOptionActivity_ViewBinding(final NewBoardOptionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the string names the handler method in
    // that error.
    view = Utils.findRequiredView(source, R.id.tvNewBoard, "method 'onClickNewBoard'");
    tvNewBoardView = view;
    // Debouncing suppresses repeat taps, so one burst of clicks sets the result and finishes only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNewBoard();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvUploadImage, "method 'onClickUploadImage'");
    tvUploadImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUploadImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCrawlWebImage, "method 'onClickCrawlWebImage'");
    tvCrawlWebImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCrawlWebImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onClickCancel'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // target acts as the bound flag; once it is null, a further unbind call is rejected with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners are removed before the fields are nulled, so the views stop referencing
    // closures over the activity.
    tvNewBoardView.setOnClickListener(null);
    tvNewBoardView = null;
    tvUploadImageView.setOnClickListener(null);
    tvUploadImageView = null;
    tvCrawlWebImageView.setOnClickListener(null);
    tvCrawlWebImageView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
