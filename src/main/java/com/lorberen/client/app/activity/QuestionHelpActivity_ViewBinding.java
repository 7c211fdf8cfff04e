/*
 * Looks up the title bar by id under a root view, stores it in QuestionHelpActivity's titlebar
 * field, and nulls it again on unbind, which throws if called a second time.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class QuestionHelpActivity_ViewBinding implements Unbinder {
  private QuestionHelpActivity target;

  @UiThread
  public QuestionHelpActivity_ViewBinding(QuestionHelpActivity target) {
    // The lookup root is the window's decor view, so the id may sit anywhere in the activity's
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionHelpActivity_ViewBinding(QuestionHelpActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout has no titlebar of this type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionHelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
  }
}
