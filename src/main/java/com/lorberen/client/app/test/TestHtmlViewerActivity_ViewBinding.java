/*
 * Binds the activity's HTML text view from a view tree and releases it again on unbind. The
 * one-argument constructor binds against the window's decor view, and each binding object can be
 * unbound only once.
 */
package com.lorberen.client.app.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class TestHtmlViewerActivity_ViewBinding implements Unbinder {
  private TestHtmlViewerActivity target;

  @UiThread
  public TestHtmlViewerActivity_ViewBinding(TestHtmlViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestHtmlViewerActivity_ViewBinding(TestHtmlViewerActivity target, View source) {
    this.target = target;

    target.tvHtml = Utils.findRequiredViewAsType(source, R.id.tv_html, "field 'tvHtml'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestHtmlViewerActivity target = this.target;
    // A second unbind call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHtml = null;
  }
}
