/*
 * Connects the fields of PfImageApplyBaseActivity to the views with matching ids under a given
 * root, and attaches debounced click listeners that call onClickImage, onClickMoreCategory and
 * onClickNewBoard. The views that carry listeners are kept in fields so unbind can detach them.
 * unbind clears every bound field and listener and may run only once; subclasses extend it for
 * their own views and must call it from their override.
 */
package com.lorberen.client.app.pfactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class PfImageApplyBaseActivity_ViewBinding implements Unbinder {
  /**
   * Nulled at the start of unbind; a null value marks the bindings as already cleared.
   */
  private PfImageApplyBaseActivity target;

  /**
   * The draweeView view, kept so unbind can remove its click listener.
   */
  private View view2131296588;

  /**
   * The btnMoreCategory view, kept for the same reason.
   */
  private View view2131296351;

  /**
   * The tvCreateNewBoard view, which gets a listener but has no field in the activity.
   */
  private View view2131297146;

  @UiThread
  public PfImageApplyBaseActivity_ViewBinding(PfImageApplyBaseActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PfImageApplyBaseActivity_ViewBinding(final PfImageApplyBaseActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is absent or the view has
    // another type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
    target.etIntro = Utils.findRequiredViewAsType(source, R.id.etIntro, "field 'etIntro'", EditText.class);
    // draweeView is both a field and a click target, so the view is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.draweeView, "field 'draweeView' and method 'onClickImage'");
    target.draweeView = Utils.castView(view, R.id.draweeView, "field 'draweeView'", SimpleDraweeView.class);
    view2131296588 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImage();
      }
    });
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", CheckedTextView.class);
    target.containerCategory = Utils.findRequiredViewAsType(source, R.id.containerCategory, "field 'containerCategory'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btnMoreCategory, "field 'btnMoreCategory' and method 'onClickMoreCategory'");
    target.btnMoreCategory = Utils.castView(view, R.id.btnMoreCategory, "field 'btnMoreCategory'", ImageView.class);
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMoreCategory();
      }
    });
    target.rvBoard = Utils.findRequiredViewAsType(source, R.id.rvBoard, "field 'rvBoard'", RecyclerView.class);
    target.containerSelectCategory = Utils.findRequiredViewAsType(source, R.id.containerSelectCategory, "field 'containerSelectCategory'", LinearLayout.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    // tvCreateNewBoard is only a click target, so no field is assigned.
    view = Utils.findRequiredView(source, R.id.tvCreateNewBoard, "method 'onClickNewBoard'");
    view2131297146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNewBoard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PfImageApplyBaseActivity target = this.target;
    // A second call throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.etTitle = null;
    target.etIntro = null;
    target.draweeView = null;
    target.tvAddress = null;
    target.containerCategory = null;
    target.btnMoreCategory = null;
    target.rvBoard = null;
    target.containerSelectCategory = null;
    target.tvDelete = null;

    // Listeners are removed so the views no longer point back at the activity.
    view2131296588.setOnClickListener(null);
    view2131296588 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131297146.setOnClickListener(null);
    view2131297146 = null;
  }
}
