/*
 * Binds an ArticleDetailActivity to its layout. It fills the containers for topics, appreciations
 * and relatives plus the appreciate button. Clicks on the appreciate button go to appreciateAuth,
 * and clicks on the favour button go to favorArticle. unbind() clears every field, detaches both
 * listeners and throws if called twice.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
  private ArticleDetailActivity target;

  /**
   * Holds the appreciate button for unbind(). The next field holds the favour button, which has no
   * activity field of its own.
   */
  private View view7f090040;

  private View view7f090073;

  @UiThread
  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.containerRelativeTopics = Utils.findRequiredViewAsType(source, R.id.container_relative_topics, "field 'containerRelativeTopics'", LinearLayout.class);
    target.containerDetailAppreciates = Utils.findRequiredViewAsType(source, R.id.container_detail_appreciates, "field 'containerDetailAppreciates'", LinearLayout.class);
    // A single lookup serves both the btnAppreciate field and the appreciateAuth listener, so they
    // always refer to the same view.
    view = Utils.findRequiredView(source, R.id.btn_appreciate, "field 'btnAppreciate' and method 'appreciateAuth'");
    target.btnAppreciate = Utils.castView(view, R.id.btn_appreciate, "field 'btnAppreciate'", ImageView.class);
    view7f090040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appreciateAuth();
      }
    });
    target.containerRelatives = Utils.findRequiredViewAsType(source, R.id.container_relatives, "field 'containerRelatives'", LinearLayout.class);
    target.llRelatives = Utils.findRequiredViewAsType(source, R.id.ll_relative, "field 'llRelatives'", LinearLayout.class);
    // favorArticle needs only the click, so the view is found without a cast and only this class
    // keeps it.
    view = Utils.findRequiredView(source, R.id.btn_favor, "method 'favorArticle'");
    view7f090073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favorArticle();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleDetailActivity target = this.target;
    // Fails on a repeated unbind, because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerRelativeTopics = null;
    target.containerDetailAppreciates = null;
    target.btnAppreciate = null;
    target.containerRelatives = null;
    target.llRelatives = null;

    // Removing both listeners means no further clicks reach appreciateAuth or favorArticle after
    // unbinding.
    view7f090040.setOnClickListener(null);
    view7f090040 = null;
    view7f090073.setOnClickListener(null);
    view7f090073 = null;
  }
}
