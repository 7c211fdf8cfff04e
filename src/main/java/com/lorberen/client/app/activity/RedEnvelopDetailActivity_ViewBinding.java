/*
 * Binds RedEnvelopDetailActivity's envelope widget field and two click handlers: the widget calls
 * onClickRedEnvelop and the share button calls onShare, both through debouncing listeners. unbind
 * nulls the field and removes both listeners once; a second call throws.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.EnvelopWidget;

public class RedEnvelopDetailActivity_ViewBinding implements Unbinder {
  private RedEnvelopDetailActivity target;

  /**
   * The widget and share button are held so unbind can remove their listeners.
   */
  private View view2131297349;

  private View view2131296396;

  @UiThread
  public RedEnvelopDetailActivity_ViewBinding(RedEnvelopDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedEnvelopDetailActivity_ViewBinding(final RedEnvelopDetailActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the widgetEnvelop field and the click handler, so the view is cast
    // separately.
    view = Utils.findRequiredView(source, R.id.widget_envelop, "field 'widgetEnvelop' and method 'onClickRedEnvelop'");
    target.widgetEnvelop = Utils.castView(view, R.id.widget_envelop, "field 'widgetEnvelop'", EnvelopWidget.class);
    view2131297349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRedEnvelop();
      }
    });
    // The share button is needed only for its click, so no activity field is assigned.
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onShare'");
    view2131296396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RedEnvelopDetailActivity target = this.target;
    // target is cleared first, so a repeated unbind throws here before any listener work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.widgetEnvelop = null;

    view2131297349.setOnClickListener(null);
    view2131297349 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
  }
}
