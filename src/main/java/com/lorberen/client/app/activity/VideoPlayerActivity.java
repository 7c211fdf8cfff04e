/*
 * Plays one video full screen, either from a local file or from a remote URL routed through
 * VideoCache's proxy, optionally starting at a given position. Player setup is posted to run later
 * instead of running inline in onCreate. The player starts itself once it is prepared. When
 * playback ends the controls are hidden and a replay button appears that restarts the video, and
 * the back icon simply finishes the activity.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.VideoCache;

public class VideoPlayerActivity extends BaseActivity {
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_CURRENT_POSITION = "video_position";

    @BindView(R.id.video_view) VideoView videoView;
    @BindView(R.id.iv_replay) ImageView ivReplay;

    private String videoPath;
    private String videoUrl;
    private int currentPos;

    /**
     * Remote variant: currentPos is the seek target given to VideoView.seekTo, and 0 or less means
     * start from the beginning.
     */
    public static Intent newIntent(Context context, String videoUrl, int currentPos) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPos);
        return intent;
    }

    public static Intent newIntent(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        //init data
        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        // Defaults to 0 when the local variant launched the activity, which initVideoView treats
        // as no seek.
        currentPos = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);

        //init player
        post(new Runnable() {
            @Override
            public void run() {
                initVideoView();
            }
        });
    }

    private void initVideoView() {
        // A non-empty local path takes precedence, so when both extras are set the URL is ignored.
        // Otherwise the URL goes through the cache proxy, and the player loads the address the
        // proxy returns.
        if (!StringUtil.isEmpty(videoPath)) {
            videoView.setVideoPath("file://" + videoPath);
        } else {
            videoView.setVideoPath(VideoCache.getVideoProxy(getAty()).getProxyUrl(videoUrl));
        }
        //seek to pre position
        if (currentPos > 0)
            videoView.seekTo(currentPos);
        //set video auto ready to play
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        setReplayControl();
    }

    /**
     * 设置重播功能
     */
    private void setReplayControl() {
        // The replay button starts hidden and becomes visible only through the completion listener
        // below.
        ivReplay.setVisibility(View.GONE);
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                videoView.getVideoControls().hide();
                ivReplay.setVisibility(View.VISIBLE);
            }
        });
        ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes what onCompletion did, hiding the button and showing the controls again,
                // before restarting from the beginning.
                ivReplay.setVisibility(View.GONE);
                videoView.getVideoControls().show();
                videoView.restart();
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClickBack() {
        finish();
    }
}
