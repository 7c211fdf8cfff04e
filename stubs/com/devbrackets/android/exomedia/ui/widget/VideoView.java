// Stand-in for the devbrackets ExoMedia library (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Video player view over the platform VideoView (MediaPlayer), with a control bar at the bottom.
 * A tap shows or hides the controls.
 */
public class VideoView extends RelativeLayout {

    private android.widget.VideoView videoView;
    private VideoControls videoControls;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private boolean hasSource;

    public VideoView(Context context) {
        super(context);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        // Playback always goes through the platform MediaPlayer here, unlike ExoMedia, which uses
        // ExoPlayer on devices that support it.
        videoView = new android.widget.VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);

        videoControls = new VideoControls(context, this);
        LayoutParams controlsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(videoControls, controlsParams);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoControls.updateProgress();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoControls.updateProgress();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
    }

    public void setVideoPath(String path) {
        hasSource = path != null;
        videoView.setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void start() {
        // Unlike ExoMedia's VideoView, whose start() also keeps the screen on, this stub leaves
        // the screen-on flag untouched.
        videoView.start();
        videoControls.updateProgress();
    }

    public void pause() {
        videoView.pause();
        videoControls.updateProgress();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Before the media is prepared the position is kept and applied once it is.
     */
    public void seekTo(long milliSeconds) {
        videoView.seekTo((int) milliSeconds);
    }

    /**
     * Plays again from the start; false when there is nothing to play.
     */
    public boolean restart() {
        if (!hasSource) {
            return false;
        }
        videoView.seekTo(0);
        start();
        return true;
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (videoControls.getVisibility() == VISIBLE) {
                videoControls.hide();
            } else {
                videoControls.show();
            }
        }
        return true;
    }
}
