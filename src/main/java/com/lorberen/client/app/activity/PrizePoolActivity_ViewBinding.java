/*
 * Binds PrizePoolActivity's annotated view fields to views found in a layout, and clears them
 * again. The one-argument constructor searches the activity's decor view. The two-argument one
 * looks up each id with findRequiredViewAsType, which fails when a view is missing or has another
 * type. unbind may be called only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.CenterTextView;

public class PrizePoolActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private PrizePoolActivity target;

  @UiThread
  public PrizePoolActivity_ViewBinding(PrizePoolActivity target) {
    // The whole window's decor view is the search root, so the ids must be in the content set by
    // setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrizePoolActivity_ViewBinding(PrizePoolActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvCountRise = Utils.findRequiredViewAsType(source, R.id.tv_count_rise, "field 'tvCountRise'", TextView.class);
    target.tvMyPlace = Utils.findRequiredViewAsType(source, R.id.tv_my_place, "field 'tvMyPlace'", TextView.class);
    target.tvCountInvited = Utils.findRequiredViewAsType(source, R.id.tv_count_invited, "field 'tvCountInvited'", CenterTextView.class);
    target.rvfRankingList = Utils.findRequiredViewAsType(source, R.id.rvf_ranking_list, "field 'rvfRankingList'", RecyclerViewFinal.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrizePoolActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.toolbar = null;
    target.appBarLayout = null;
    target.tvAmount = null;
    target.tvCountRise = null;
    target.tvMyPlace = null;
    target.tvCountInvited = null;
    target.rvfRankingList = null;
  }
}
