/*
 * Binds the base topic screen's title bar, keyword box, tag container and tag scroll view by id
 * into the activity's fields, and sets them all back to null in unbind. The one-argument
 * constructor searches the window's decor view. A second unbind throws IllegalStateException.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class TopicPlazaBaseActivity_ViewBinding implements Unbinder {
  private TopicPlazaBaseActivity target;

  @UiThread
  public TopicPlazaBaseActivity_ViewBinding(TopicPlazaBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicPlazaBaseActivity_ViewBinding(TopicPlazaBaseActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", EditText.class);
    target.containerTags = Utils.findRequiredViewAsType(source, R.id.container_tags, "field 'containerTags'", ViewGroup.class);
    target.svTags = Utils.findRequiredViewAsType(source, R.id.sv_tags, "field 'svTags'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicPlazaBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind call fails at the null check above.
    this.target = null;

    target.titlebar = null;
    target.etKeyword = null;
    target.containerTags = null;
    target.svTags = null;
  }
}
