/*
 * Looks up the title bar, list and next button of a RecommendUserActivity in a view tree and
 * stores them in the activity's fields. Clicks on the next button go to onNextStep through a
 * debouncing listener. unbind reverses this once: it nulls the fields and removes the click
 * listener, and a second call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class RecommendUserActivity_ViewBinding implements Unbinder {
  private RecommendUserActivity target;

  /**
   * Keeps the next button so unbind can take the click listener off the same view that received
   * it.
   */
  private View view2131296382;

  @UiThread
  public RecommendUserActivity_ViewBinding(RecommendUserActivity target) {
    // With no view given, lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendUserActivity_ViewBinding(final RecommendUserActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click handler, so the view is fetched untyped and
    // cast separately.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onNextStep'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    view2131296382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextStep();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendUserActivity target = this.target;
    // Clearing target first makes any repeated unbind fail here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
    target.btnNext = null;

    view2131296382.setOnClickListener(null);
    view2131296382 = null;
  }
}
