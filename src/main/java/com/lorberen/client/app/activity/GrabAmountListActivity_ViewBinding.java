/*
 * Connects GrabAmountListActivity's view fields to views found by id under a source view, and
 * routes taps on tv_my_wallet to onClickMyWallet. The constructor fills all eight fields at once.
 * unbind reverses this, clearing the fields and the click listener so the activity no longer holds
 * the views.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;

public class GrabAmountListActivity_ViewBinding implements Unbinder {
  private GrabAmountListActivity target;

  /**
   * Kept separately so that unbind can remove the click listener after the tvMyWallet field has
   * been set to null.
   */
  private View viewTvMyWallet;

  @UiThread
  public GrabAmountListActivity_ViewBinding(GrabAmountListActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrabAmountListActivity_ViewBinding(final GrabAmountListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type. A layout mismatch therefore shows up at bind time.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvWishMessage = Utils.findRequiredViewAsType(source, R.id.tv_wish_message, "field 'tvWishMessage'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount_grabbed, "field 'tvAmount'", TextView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'tvSummary'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_my_wallet, "field 'tvMyWallet' and method 'onClickMyWallet'");
    target.tvMyWallet = Utils.castView(view, R.id.tv_my_wallet, "field 'tvMyWallet'", TextView.class);
    viewTvMyWallet = view;
    // The debouncing listener drops taps that follow too closely on a handled one, so a quick
    // double tap opens the wallet screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMyWallet();
      }
    });
    target.mRecyclerViewFinal = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerViewFinal'", RecyclerViewFinal.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GrabAmountListActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.mToolbar = null;
    target.ivAvatar = null;
    target.tvWishMessage = null;
    target.tvAmount = null;
    target.tvSummary = null;
    target.tvMyWallet = null;
    target.mRecyclerViewFinal = null;

    viewTvMyWallet.setOnClickListener(null);
    viewTvMyWallet = null;
  }
}
