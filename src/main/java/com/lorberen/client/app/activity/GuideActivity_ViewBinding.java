/*
 * Connects GuideActivity's pager and indicator row to its fields and routes clicks on the register
 * and login buttons to its methods. The one-argument constructor searches from the activity's
 * window. unbind clears the two fields and both listeners and must be called only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Held only so unbind can remove the listener: view2131296391 holds the register button and
   * view2131296379 holds the login button.
   */
  private View view2131296391;

  private View view2131296379;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // Lookups start at the decor view, which covers the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.vpGuides = Utils.findRequiredViewAsType(source, R.id.vp_guides, "field 'vpGuides'", ViewPager.class);
    target.llGuideIndicator = Utils.findRequiredViewAsType(source, R.id.ll_guide_indicator, "field 'llGuideIndicator'", LinearLayout.class);
    // The register button has no field, so it is looked up only to attach its click; a missing id
    // throws with this description.
    view = Utils.findRequiredView(source, R.id.btn_reg, "method 'setBtnRegOnclick'");
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnRegOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'setBtnLoginOnclick'");
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnLoginOnclick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // A second unbind throws rather than failing on views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpGuides = null;
    target.llGuideIndicator = null;

    // Clearing the listeners drops their reference to the activity after unbind.
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
  }
}
