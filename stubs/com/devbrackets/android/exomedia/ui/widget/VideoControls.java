// Stand-in for the devbrackets ExoMedia library (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Bar at the bottom of the VideoView: play/pause and a seek bar that follows the position while
 * the bar is shown.
 */
public class VideoControls extends LinearLayout {
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final VideoView videoView;
    private final ImageButton playPause;
    private final SeekBar seekBar;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (getVisibility() == VISIBLE) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    VideoControls(Context context, VideoView videoView) {
        super(context);
        this.videoView = videoView;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));

        playPause = new ImageButton(context);
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoControls.this.videoView.isPlaying()) {
                    VideoControls.this.videoView.pause();
                } else {
                    VideoControls.this.videoView.start();
                }
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    VideoControls.this.videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The bar stays visible until hide() or a tap, unlike ExoMedia's controls, which hide
     * themselves after a short delay while playback runs.
     */
    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(progressUpdater);
    }

    /**
     * Play/pause icon and seek bar from the player's current state.
     */
    void updateProgress() {
        playPause.setImageResource(videoView.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        seekBar.setMax((int) videoView.getDuration());
        seekBar.setProgress((int) videoView.getCurrentPosition());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            post(progressUpdater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
    }
}
