/*
 * Fills EditQuestionTopicsActivity's title bar, keyword field, tag container and custom row fields
 * by looking up their ids under a root view, and sets them back to null on unbind.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class EditQuestionTopicsActivity_ViewBinding implements Unbinder {
  private EditQuestionTopicsActivity target;

  @UiThread
  public EditQuestionTopicsActivity_ViewBinding(EditQuestionTopicsActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditQuestionTopicsActivity_ViewBinding(EditQuestionTopicsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The field
    // name string goes into that error message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", EditText.class);
    target.containerTags = Utils.findRequiredViewAsType(source, R.id.container_tags, "field 'containerTags'", ViewGroup.class);
    target.containerCustom = Utils.findRequiredView(source, R.id.container_custom, "field 'containerCustom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditQuestionTopicsActivity target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so a later call fails at the
    // check above.
    this.target = null;

    target.titlebar = null;
    target.etKeyword = null;
    target.containerTags = null;
    target.containerCustom = null;
  }
}
