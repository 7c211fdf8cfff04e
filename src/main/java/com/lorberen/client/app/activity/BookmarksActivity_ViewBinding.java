/*
 * Binds BookmarksActivity's tab strip and pager fields by id and wires the back view's click to
 * onClickBack. unbind clears the fields and the click listener.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;

public class BookmarksActivity_ViewBinding implements Unbinder {
  private BookmarksActivity target;

  /**
   * Kept so that unbind can remove the listener it installed on the back view.
   */
  private View viewBack;

  @UiThread
  public BookmarksActivity_ViewBinding(BookmarksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookmarksActivity_ViewBinding(final BookmarksActivity target, View source) {
    this.target = target;

    View view;
    target.tab = Utils.findRequiredViewAsType(source, R.id.sliding_tab, "field 'tab'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_page, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    viewBack = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive before the first one has
    // been handled, so a double tap calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookmarksActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab = null;
    target.viewPager = null;

    // The listener is removed so the view no longer refers to the activity after unbinding.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
