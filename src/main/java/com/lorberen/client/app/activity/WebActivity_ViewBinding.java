/*
 * Connects WebActivity's fields and click handlers to its layout views. The constructor first
 * resolves the title bar, web view and progress bar. For each of the back, forward and option
 * buttons, it finds the view, casts it into the field, and keeps the raw view in a private field.
 * It then attaches a listener that calls the matching activity method. unbind() nulls the
 * activity's fields and detaches those three listeners, which also hold the activity through their
 * captured target.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  /**
   * Kept so unbind() can still reach the buttons to remove their listeners after the activity's
   * button fields are nulled.
   */
  private View btnBackView;
  private View btnForwardView;
  private View btnOptionView;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBarView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    // Looked up as a plain View so one reference serves both the typed field and the listener; the
    // quoted text names the field and the handler in any missing-view error.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClickWebBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single call of
    // onClickWebBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWebBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForward, "field 'btnForward' and method 'onClickWebForward'");
    target.btnForward = Utils.castView(view, R.id.btnForward, "field 'btnForward'", ImageButton.class);
    btnForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWebForward();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOption, "field 'btnOption' and method 'onClickWebOption'");
    // The option button is cast to ImageView, unlike the two ImageButton fields, so the field type
    // must match that class.
    target.btnOption = Utils.castView(view, R.id.btnOption, "field 'btnOption'", ImageView.class);
    btnOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWebOption();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.webView = null;
    target.pbLoading = null;
    target.btnBack = null;
    target.btnForward = null;
    target.btnOption = null;

    // Removing the listeners stops the buttons from calling into the activity once the bindings
    // are cleared.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnForwardView.setOnClickListener(null);
    btnForwardView = null;
    btnOptionView.setOnClickListener(null);
    btnOptionView = null;
  }
}
