/*
 * Connects the eight SearchActivity view fields to their views by id, looking each up under a root
 * view. unbind sets them all back to null and may run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.FlowLayout;
import com.lorberen.client.app.widget.TitleBarView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the root, so it only works after setContentView has inflated
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type. The
    // quoted field name is used in that error message.
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", EditText.class);
    target.containerRecommendSearch = Utils.findRequiredViewAsType(source, R.id.container_recommend_search, "field 'containerRecommendSearch'", ViewGroup.class);
    target.containerHotSearch = Utils.findRequiredViewAsType(source, R.id.container_hot_search, "field 'containerHotSearch'", ViewGroup.class);
    target.flowHotSearch = Utils.findRequiredViewAsType(source, R.id.flow_hot_search, "field 'flowHotSearch'", FlowLayout.class);
    target.lvHistory = Utils.findRequiredViewAsType(source, R.id.lv_history_search, "field 'lvHistory'", ListView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.viewPage = Utils.findRequiredViewAsType(source, R.id.view_page, "field 'viewPage'", ViewPager.class);
    target.containerTab = Utils.findRequiredViewAsType(source, R.id.container_tab, "field 'containerTab'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, then each view field is nulled so the activity no
    // longer holds its views.
    this.target = null;

    target.etKeyword = null;
    target.containerRecommendSearch = null;
    target.containerHotSearch = null;
    target.flowHotSearch = null;
    target.lvHistory = null;
    target.titlebar = null;
    target.viewPage = null;
    target.containerTab = null;
  }
}
