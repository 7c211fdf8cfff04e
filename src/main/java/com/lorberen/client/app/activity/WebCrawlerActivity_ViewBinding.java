/*
 * Binds WebCrawlerActivity's views by id from a root view into the activity's fields, and sends
 * clicks on seven of them to the matching handler methods on the activity. The constructor does
 * every lookup and listener wiring at once, so the layout must already be in place; a missing id
 * or a view of the wrong class fails there rather than later. The clickable views are also kept in
 * this object, so unbind can still detach their listeners after it has nulled the activity's
 * fields. unbind may run only once per instance.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class WebCrawlerActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; unbind sets it to null, and that null is how a repeated unbind is detected.
   */
  private WebCrawlerActivity target;

  /**
   * Own references to each clickable view, kept apart from the activity's fields so their
   * listeners can still be removed once unbind has nulled those fields.
   */
  private View viewBtnSave;

  private View viewBtnGo;

  private View viewBtnBack;

  private View viewBtnClose;

  private View viewBtnForward;

  private View viewBtnOption;

  private View viewIvPaste;

  /**
   * Uses the window's decor view as the search root, so every id must be inside the activity's
   * content; call only after setContentView.
   */
  @UiThread
  public WebCrawlerActivity_ViewBinding(WebCrawlerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebCrawlerActivity_ViewBinding(final WebCrawlerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the stated class; the quoted
    // text only names the field or method in that error message.
    target.etUrl = Utils.findRequiredViewAsType(source, R.id.etUrl, "field 'etUrl'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'onClickGo'");
    target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", TextView.class);
    viewBtnGo = view;
    // The debouncing listener filters rapid repeat clicks before doClick forwards to the
    // activity's handler; the clicked view passed in is not used here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClickSave'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", TextView.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.tvHintHowTo = Utils.findRequiredViewAsType(source, R.id.tvHintHowTo, "field 'tvHintHowTo'", TextView.class);
    target.ivMask = Utils.findRequiredViewAsType(source, R.id.ivMask, "field 'ivMask'", ImageView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ivPaste, "field 'ivPaste' and method 'onClickPaste'");
    target.ivPaste = Utils.castView(view, R.id.ivPaste, "field 'ivPaste'", ImageView.class);
    viewIvPaste = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPaste();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onClickClose'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClickWebBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWebBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForward, "field 'btnForward' and method 'onClickWebForward'");
    target.btnForward = Utils.castView(view, R.id.btnForward, "field 'btnForward'", ImageButton.class);
    viewBtnForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWebForward();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOption, "field 'btnOption' and method 'onClickWebOption'");
    target.btnOption = Utils.castView(view, R.id.btnOption, "field 'btnOption'", ImageView.class);
    viewBtnOption = view;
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
    WebCrawlerActivity target = this.target;
    // A second unbind lands here and throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer holds the view tree, and any of its code that reads these
    // fields after unbind sees null.
    target.etUrl = null;
    target.btnGo = null;
    target.btnSave = null;
    target.webView = null;
    target.tvHintHowTo = null;
    target.ivMask = null;
    target.pbLoading = null;
    target.ivPaste = null;
    target.btnClose = null;
    target.btnBack = null;
    target.btnForward = null;
    target.btnOption = null;

    // Removing the listeners cuts the link from each view back to the anonymous listeners, which
    // capture the activity through the final target parameter.
    viewBtnGo.setOnClickListener(null);
    viewBtnGo = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewIvPaste.setOnClickListener(null);
    viewIvPaste = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnForward.setOnClickListener(null);
    viewBtnForward = null;
    viewBtnOption.setOnClickListener(null);
    viewBtnOption = null;
  }
}
