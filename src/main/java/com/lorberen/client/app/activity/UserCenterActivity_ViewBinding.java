/*
 * Connects UserCenterActivity's fields to views in its layout by id, and routes a tap on the name
 * text to onClickDebugFunction. Every field is looked up as required and type-checked, so a layout
 * missing any id or using a different view class fails at bind time. unbind reverses this: it
 * clears the stored target, nulls each field and removes the single click listener, and a second
 * call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.DoubleTextView;

public class UserCenterActivity_ViewBinding implements Unbinder {
  private UserCenterActivity target;

  /**
   * The only view with a listener, kept so unbind can remove it.
   */
  private View viewTvName;

  @UiThread
  public UserCenterActivity_ViewBinding(UserCenterActivity target) {
    // Uses the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.ivPagerHeader = Utils.findRequiredViewAsType(source, R.id.iv_pager_header, "field 'ivPagerHeader'", SimpleDraweeView.class);
    target.mLayoutAppbar = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'mLayoutAppbar'", AppBarLayout.class);
    target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
    // The description names both the field and onClickDebugFunction, so a missing tv_name reports
    // both.
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'mTvName' and method 'onClickDebugFunction'");
    target.mTvName = Utils.castView(view, R.id.tv_name, "field 'mTvName'", TextView.class);
    viewTvName = view;
    // Taps are debounced before they reach onClickDebugFunction.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDebugFunction();
      }
    });
    target.mTvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mTvSignature'", TextView.class);
    target.mCreditTopic = Utils.findRequiredViewAsType(source, R.id.credit_topic, "field 'mCreditTopic'", DoubleTextView.class);
    target.mCreditFollowing = Utils.findRequiredViewAsType(source, R.id.credit_following, "field 'mCreditFollowing'", DoubleTextView.class);
    target.mCreditFans = Utils.findRequiredViewAsType(source, R.id.credit_fans, "field 'mCreditFans'", DoubleTextView.class);
    target.mCreditVisitors = Utils.findRequiredViewAsType(source, R.id.credit_visitors, "field 'mCreditVisitors'", DoubleTextView.class);
    target.mCreditContainer = Utils.findRequiredViewAsType(source, R.id.credit_container, "field 'mCreditContainer'", LinearLayout.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", Spinner.class);
    // Bound as a ViewStub; inflating it later removes the stub from the hierarchy, but this field
    // still refers to the stub.
    target.mVSContact = Utils.findRequiredViewAsType(source, R.id.viewstub_contact, "field 'mVSContact'", ViewStub.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'avatar'", SimpleDraweeView.class);
    target.tvCountFeeds = Utils.findRequiredViewAsType(source, R.id.tv_count_feeds, "field 'tvCountFeeds'", TextView.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.containerFeedsEmpty = Utils.findRequiredViewAsType(source, R.id.container_feeds_empty, "field 'containerFeedsEmpty'", LinearLayout.class);
    target.btnNew = Utils.findRequiredViewAsType(source, R.id.btn_new, "field 'btnNew'", TextView.class);
    target.tvNoPost = Utils.findRequiredViewAsType(source, R.id.tv_no_post, "field 'tvNoPost'", TextView.class);
    // Typed as a plain ViewGroup, so any container class in the layout passes the type check.
    target.rootProducts = Utils.findRequiredViewAsType(source, R.id.root_products, "field 'rootProducts'", ViewGroup.class);
    target.containerProducts = Utils.findRequiredViewAsType(source, R.id.container_products, "field 'containerProducts'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCenterActivity target = this.target;
    // target is cleared on the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity holds no references to the bound views.
    target.mToolbar = null;
    target.ivPagerHeader = null;
    target.mLayoutAppbar = null;
    target.mTvInfo = null;
    target.mTvName = null;
    target.mTvSignature = null;
    target.mCreditTopic = null;
    target.mCreditFollowing = null;
    target.mCreditFans = null;
    target.mCreditVisitors = null;
    target.mCreditContainer = null;
    target.mSpinner = null;
    target.mVSContact = null;
    target.avatar = null;
    target.tvCountFeeds = null;
    target.fragmentContainer = null;
    target.containerFeedsEmpty = null;
    target.btnNew = null;
    target.tvNoPost = null;
    target.rootProducts = null;
    target.containerProducts = null;

    // Removing the listener drops its captured reference to target.
    viewTvName.setOnClickListener(null);
    viewTvName = null;
  }
}
