/*
 * Binds the player and replay views of VideoPlayerActivity and wires the back icon to onClickBack
 * through a DebouncingOnClickListener. The back view is kept in a field so unbind can remove its
 * listener. unbind clears the views, the listener and the target, and throws if it is called a
 * second time.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.lorberen.client.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  /**
   * Holds the back view between bind and unbind, so unbind can detach the click listener that
   * refers to the activity.
   */
  private View view2131296750;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.ivReplay = Utils.findRequiredViewAsType(source, R.id.iv_replay, "field 'ivReplay'", ImageView.class);
    // An untyped lookup is enough here, because the view only receives a click handler and is
    // never assigned to an activity field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    view2131296750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.ivReplay = null;

    view2131296750.setOnClickListener(null);
    view2131296750 = null;
  }
}
