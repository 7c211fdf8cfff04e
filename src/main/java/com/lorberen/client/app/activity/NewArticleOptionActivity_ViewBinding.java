/*
 * Connects NewArticleOptionActivity's three clickable views to its handler methods. The
 * constructor looks up each view by id, keeps it in a field and gives it a debouncing listener
 * that calls the matching handler. unbind later removes the listeners and clears the fields, and
 * it may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class NewArticleOptionActivity_ViewBinding implements Unbinder {
  private NewArticleOptionActivity target;

  private View tvWriteArticleView;
  private View tvCrawlArticleView;
  private View tvCancelView;

  @UiThread
  public NewArticleOptionActivity_ViewBinding(NewArticleOptionActivity target) {
    // The window's decor view is used as the root, so the ids are searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewArticleOptionActivity_ViewBinding(final NewArticleOptionActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the target method and appears in the exception thrown when the
    // id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.tvWriteArticle, "method 'onClickWriteArticle'");
    tvWriteArticleView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks, so a double tap cannot
    // start two flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWriteArticle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCrawlArticle, "method 'onClickCrawlArticle'");
    tvCrawlArticleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCrawlArticle();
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
    // Clearing target first makes unbind one-shot: a second call throws instead of touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners are detached because each anonymous listener holds a reference to the
    // activity.
    tvWriteArticleView.setOnClickListener(null);
    tvWriteArticleView = null;
    tvCrawlArticleView.setOnClickListener(null);
    tvCrawlArticleView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
