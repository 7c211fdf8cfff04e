/*
 * Adds the delete click to the base bindings: the superclass binds all shared fields, including
 * tvDelete, and this class attaches onClickDelete to that view. Its unbind clears its own state
 * first and then calls the superclass unbind.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class PfImageEditActivity_ViewBinding extends PfImageApplyBaseActivity_ViewBinding {
  /**
   * Separate from the superclass's private target; each one guards its own unbind.
   */
  private PfImageEditActivity target;

  private View view2131297147;

  @UiThread
  public PfImageEditActivity_ViewBinding(PfImageEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PfImageEditActivity_ViewBinding(final PfImageEditActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Looked up again by id only to attach the click.
    view = Utils.findRequiredView(source, R.id.tvDelete, "method 'onClickDelete'");
    view2131297147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297147.setOnClickListener(null);
    view2131297147 = null;

    super.unbind();
  }
}
