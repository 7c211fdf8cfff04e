/*
 * Binds tvCursor and ivOption from a root view, the decor view by default, and sends debounced
 * clicks on iv_option to onClickOption. unbind clears both fields and detaches the listener, and
 * can run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class PhotoGalleryActivity_ViewBinding implements Unbinder {
  private PhotoGalleryActivity target;

  /**
   * Keeps the clicked view so unbind can remove its listener.
   */
  private View view2131296773;

  @UiThread
  public PhotoGalleryActivity_ViewBinding(PhotoGalleryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoGalleryActivity_ViewBinding(final PhotoGalleryActivity target, View source) {
    this.target = target;

    View view;
    target.tvCursor = Utils.findRequiredViewAsType(source, R.id.tv_cursor, "field 'tvCursor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_option, "field 'ivOption' and method 'onClickOption'");
    target.ivOption = Utils.castView(view, R.id.iv_option, "field 'ivOption'", ImageView.class);
    view2131296773 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoGalleryActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCursor = null;
    target.ivOption = null;

    view2131296773.setOnClickListener(null);
    view2131296773 = null;
  }
}
