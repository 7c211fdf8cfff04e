/*
 * Binds an AddressEditActivity's views: the constructor finds each required view by id, casts it
 * into the matching activity field, and attaches debounced click listeners. The my-location icon
 * calls getMyLocation and the search text calls onClickSearchPoi. unbind reverses this by nulling
 * the fields and detaching both listeners. It may be called only once, because a second call
 * throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.FieldEditView;
import com.github.zaldetra.library.seedView.SettingSelectView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class AddressEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null is the marker that the bindings were already
   * cleared.
   */
  private AddressEditActivity target;

  /**
   * Kept so unbind can detach the listener from the exact view it was set on.
   */
  private View ivMyLocationView;
  private View tvSearchView;

  @UiThread
  public AddressEditActivity_ViewBinding(AddressEditActivity target) {
    // With no explicit root, lookups search the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressEditActivity_ViewBinding(final AddressEditActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.fevTitle = Utils.findRequiredViewAsType(source, R.id.fev_title, "field 'fevTitle'", FieldEditView.class);
    target.fevDistrict = Utils.findRequiredViewAsType(source, R.id.fev_district, "field 'fevDistrict'", FieldEditView.class);
    target.fevStreet = Utils.findRequiredViewAsType(source, R.id.fev_street, "field 'fevStreet'", FieldEditView.class);
    target.ssvCategory = Utils.findRequiredViewAsType(source, R.id.ssv_category, "field 'ssvCategory'", SettingSelectView.class);
    target.fevPhone = Utils.findRequiredViewAsType(source, R.id.fev_phone, "field 'fevPhone'", FieldEditView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    // The description string appears only in the error raised when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.iv_my_location, "method 'getMyLocation'");
    ivMyLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getMyLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onClickSearchPoi'");
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchPoi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressEditActivity target = this.target;
    // Guard that turns a second unbind into an IllegalStateException instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a failure partway through still counts as unbound.
    this.target = null;

    target.titleBar = null;
    target.fevTitle = null;
    target.fevDistrict = null;
    target.fevStreet = null;
    target.ssvCategory = null;
    target.fevPhone = null;
    target.scrollView = null;

    // Detaching the listener drops the anonymous class that holds a reference to the activity.
    ivMyLocationView.setOnClickListener(null);
    ivMyLocationView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
