/*
 * Connects SettingActivity's annotated fields and click handlers to views in a layout. The
 * constructor looks up each required view by id, assigns seven fields, and installs debouncing
 * click listeners on seven views that forward to the activity's handler methods. It keeps each
 * clicked view so that unbind can detach the listeners and null every reference, and unbind may
 * run only once.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null here means the bindings were already cleared.
   */
  private SettingActivity target;

  /**
   * Each view field is kept only so unbind can remove its click listener.
   */
  private View view2131297041;

  private View view2131297043;

  private View view2131297045;

  private View view2131297044;

  private View view2131297046;

  private View view2131297040;

  private View view2131297243;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the lookup root, so ids are searched across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // the wrong type, using the quoted description in its message.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBarView'", TitleBarView.class);
    target.switchLocate = Utils.findRequiredViewAsType(source, R.id.srv_switch_locate, "field 'switchLocate'", SettingRowView.class);
    target.switchTimelineTopic = Utils.findRequiredViewAsType(source, R.id.srv_switch_timeline_topic, "field 'switchTimelineTopic'", SettingRowView.class);
    target.switchSound = Utils.findRequiredViewAsType(source, R.id.srv_switch_sound, "field 'switchSound'", SettingRowView.class);
    target.switchWatermark = Utils.findRequiredViewAsType(source, R.id.srv_switch_watermark, "field 'switchWatermark'", SettingRowView.class);
    target.switchNotify = Utils.findRequiredViewAsType(source, R.id.srv_switch_notify, "field 'switchNotify'", SettingRowView.class);
    // The cache row is both a field and a click target, so it is found once, cast for the field,
    // and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.srv_cache_size, "field 'srvCacheSize' and method 'onClickClearCache'");
    target.srvCacheSize = Utils.castView(view, R.id.srv_cache_size, "field 'srvCacheSize'", SettingRowView.class);
    view2131297041 = view;
    // The debouncing listener drops further clicks until the main thread has processed the first,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.srv_edit_info, "method 'editInfo'");
    view2131297043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.srv_manage_account, "method 'manageAccount'");
    view2131297045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.srv_feedback, "method 'feedback'");
    view2131297044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.srv_mark, "method 'toMark'");
    view2131297046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMark();
      }
    });
    view = Utils.findRequiredView(source, R.id.srv_about_us, "method 'aboutUs'");
    view2131297040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutUs();
      }
    });
    // The logout view is not stored in a field of the activity; it is looked up only to attach its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'logout'");
    view2131297243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to views from the bound layout.
    target.titleBarView = null;
    target.switchLocate = null;
    target.switchTimelineTopic = null;
    target.switchSound = null;
    target.switchWatermark = null;
    target.switchNotify = null;
    target.srvCacheSize = null;

    // The anonymous listeners capture target, so removing them breaks the link from the views back
    // to the activity.
    view2131297041.setOnClickListener(null);
    view2131297041 = null;
    view2131297043.setOnClickListener(null);
    view2131297043 = null;
    view2131297045.setOnClickListener(null);
    view2131297045 = null;
    view2131297044.setOnClickListener(null);
    view2131297044 = null;
    view2131297046.setOnClickListener(null);
    view2131297046 = null;
    view2131297040.setOnClickListener(null);
    view2131297040 = null;
    view2131297243.setOnClickListener(null);
    view2131297243 = null;
  }
}
