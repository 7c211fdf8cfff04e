/*
 * Binds AskActivity's two text fields, share checkbox and @-user button from a view tree and
 * clears them on unbind. The constructor must run before the activity reads those fields, and
 * unbind may be called only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class AskActivity_ViewBinding implements Unbinder {
  private AskActivity target;

  private View viewBtnAtUser;

  @UiThread
  public AskActivity_ViewBinding(AskActivity target) {
    // Uses the window's decor view as the root in which the views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskActivity_ViewBinding(final AskActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, naming the field in the
    // message.
    target.etDetail = Utils.findRequiredViewAsType(source, R.id.et_detail, "field 'etDetail'", EditText.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
    target.cbShareTimeline = Utils.findRequiredViewAsType(source, R.id.cb_share_timeline, "field 'cbShareTimeline'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_at_user, "method 'onClickAtUser'");
    viewBtnAtUser = view;
    // The debouncing listener forwards clicks to onClickAtUser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAtUser();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AskActivity target = this.target;
    // A second unbind throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDetail = null;
    target.etTitle = null;
    target.cbShareTimeline = null;

    // The listener is detached so the button stops calling the activity.
    viewBtnAtUser.setOnClickListener(null);
    viewBtnAtUser = null;
  }
}
