/*
 * Binds the activity's view fields by id when constructed and clears them again in unbind. The
 * one-argument constructor searches the window's decor view; the two-argument one searches any
 * root it is given. Utils.findRequiredViewAsType fails for a missing or wrongly typed view and
 * names the field in its message.
 */
package com.lorberen.client.app.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.view.flowlayout.FlowLayout;

public class StringSearchSelectActivity_ViewBinding implements Unbinder {
  private StringSearchSelectActivity target;

  @UiThread
  public StringSearchSelectActivity_ViewBinding(StringSearchSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StringSearchSelectActivity_ViewBinding(StringSearchSelectActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    target.containerTags = Utils.findRequiredViewAsType(source, R.id.containerTags, "field 'containerTags'", FlowLayout.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
    target.containerNew = Utils.findRequiredViewAsType(source, R.id.containerNew, "field 'containerNew'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StringSearchSelectActivity target = this.target;
    // Because target is nulled by the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.titlebar = null;
    target.etSearch = null;
    target.containerTags = null;
    target.tvNew = null;
    target.containerNew = null;
  }
}
