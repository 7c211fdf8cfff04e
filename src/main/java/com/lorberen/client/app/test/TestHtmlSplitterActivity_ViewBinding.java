package com.lorberen.client.app.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class TestHtmlSplitterActivity_ViewBinding implements Unbinder {
  private TestHtmlSplitterActivity target;

  @UiThread
  public TestHtmlSplitterActivity_ViewBinding(TestHtmlSplitterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestHtmlSplitterActivity_ViewBinding(TestHtmlSplitterActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestHtmlSplitterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
