/*
 * Connects TextEditorActivity's editor and its Save and Cancel buttons. The constructor finds the
 * three views under one root view, assigns them to the activity's fields, and routes the two
 * buttons' clicks through debounced listeners to onClickSave() and onClickCancel(). unbind()
 * clears the fields and listeners, and it throws if the binding is used twice.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class TextEditorActivity_ViewBinding implements Unbinder {
  private TextEditorActivity target;

  /**
   * The two clicked views are kept so unbind() can detach their listeners, even though the
   * activity's fields are cleared first.
   */
  private View saveViewRef;
  private View cancelViewRef;

  @UiThread
  public TextEditorActivity_ViewBinding(TextEditorActivity target) {
    // The decor view of the activity's window is the root searched for each id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextEditorActivity_ViewBinding(final TextEditorActivity target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    // A single lookup feeds both the btnSave field and its click handler. The string names both in
    // the error when the id is missing.
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClickSave'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", TextView.class);
    saveViewRef = view;
    // Debouncing drops a rapid second tap, so onClickSave() cannot finish the activity twice from
    // one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    cancelViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means any later unbind() call hits the exception above.
    this.target = null;

    target.editText = null;
    target.btnSave = null;
    target.btnCancel = null;

    // Removing each listener drops the anonymous class's reference to the activity.
    saveViewRef.setOnClickListener(null);
    saveViewRef = null;
    cancelViewRef.setOnClickListener(null);
    cancelViewRef = null;
  }
}
