/*
 * Connects FeedVideoView's six view fields to their children by id, and detaches them again in
 * unbind.
 */
package com.lorberen.client.app.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.yqritc.scalablevideoview.ScalableVideoView;

public class FeedVideoView_ViewBinding implements Unbinder {
  private FeedVideoView target;

  @UiThread
  public FeedVideoView_ViewBinding(FeedVideoView target) {
    this(target, target);
  }

  @UiThread
  public FeedVideoView_ViewBinding(FeedVideoView target, View source) {
    this.target = target;

    target.videoView =
        Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", ScalableVideoView.class);
    target.thumbnail =
        Utils.findRequiredViewAsType(source, R.id.drawee_thumbnail, "field 'thumbnail'", SimpleDraweeView.class);
    target.playingAnim =
        Utils.findRequiredViewAsType(source, R.id.playing_anim, "field 'playingAnim'", SimpleDraweeView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.ivControl = Utils.findRequiredViewAsType(source, R.id.iv_control, "field 'ivControl'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedVideoView target = this.target;
    // Calling unbind twice is treated as an error rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.thumbnail = null;
    target.playingAnim = null;
    target.tvTime = null;
    target.pbLoading = null;
    target.ivControl = null;
  }
}
