/*
 * Binds an AnswerDetailActivity's views: it fills the scroll view, title bar, appreciate button
 * and appreciation container fields. Debounced clicks on the appreciate button, favor button and
 * title call appreciateAuth, favorArticle and visitQuestion. unbind nulls the fields and detaches
 * all three listeners, and throws if it is called a second time.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class AnswerDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private AnswerDetailActivity target;

  /**
   * Views that got click listeners, kept so unbind can remove them.
   */
  private View btnAppreciateView;
  private View btnFavorView;
  private View tvTitleView;

  @UiThread
  public AnswerDetailActivity_ViewBinding(AnswerDetailActivity target) {
    // Lookups run against the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnswerDetailActivity_ViewBinding(final AnswerDetailActivity target, View source) {
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv_client, "field 'scrollView'", NestedScrollView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    // A single lookup serves both the field and the click handler; the view is found as a plain
    // View and then cast to ImageView.
    view = Utils.findRequiredView(source, R.id.btn_appreciate, "field 'btnAppreciate' and method 'appreciateAuth'");
    target.btnAppreciate = Utils.castView(view, R.id.btn_appreciate, "field 'btnAppreciate'", ImageView.class);
    btnAppreciateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appreciateAuth();
      }
    });
    target.containerDetailAppreciates = Utils.findRequiredViewAsType(source, R.id.container_detail_appreciates, "field 'containerDetailAppreciates'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_favor, "method 'favorArticle'");
    btnFavorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favorArticle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title, "method 'visitQuestion'");
    tvTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visitQuestion();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerDetailActivity target = this.target;
    // A second unbind throws rather than clearing already-null references again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.titlebar = null;
    target.btnAppreciate = null;
    target.containerDetailAppreciates = null;

    // Removing listeners breaks the anonymous-class reference back to the activity.
    btnAppreciateView.setOnClickListener(null);
    btnAppreciateView = null;
    btnFavorView.setOnClickListener(null);
    btnFavorView = null;
    tvTitleView.setOnClickListener(null);
    tvTitleView = null;
  }
}
