/*
 * A feed list item that shows a thumbnail with a play icon and plays its video inline and muted.
 * setData stores the URLs, size and log prefix, sizes the children, wires listeners and enters
 * IDLE. After that, play, pause, replay and the window attach and visibility callbacks move a
 * small state machine through setStatus. PLAY_LOADING either starts an already prepared player or
 * sets a caching proxy URL as the data source and prepares it asynchronously. MediaPlayer info,
 * error and completion callbacks and a 300 ms delayed check then move the state to PLAYING, IDLE
 * or END. The fields status and videoUrlLoaded are shared by all these callbacks, and setData must
 * run before playback because initView depends on its width and height.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.VideoCache;
import com.lorberen.client.app.util.WidgetUtil;
import com.yqritc.scalablevideoview.ScalableVideoView;
import com.zhy.utils.L;

import java.io.IOException;
import java.util.Locale;

public class FeedVideoView extends FrameLayout {
    public static final String TAG = "FeedVideoView";

    /**
     * Null until the first setStatus, so the first setStatus(IDLE) is not treated as a repeat and
     * does run enterStatusIdle.
     */
    private PlayStatus status;
    /**
     * Assigned only when entering PLAYING, where it is copied from totalSeconds, so the label
     * shows the full duration rather than a running position.
     */
    private long currentSeconds;

    @BindView(R.id.video_view) ScalableVideoView videoView;
    @BindView(R.id.drawee_thumbnail) SimpleDraweeView thumbnail;
    @BindView(R.id.playing_anim) SimpleDraweeView playingAnim;
    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.pb_loading) ProgressBar pbLoading;
    @BindView(R.id.iv_control) ImageView ivControl;

    private String videoUrl;    // 原始的 remote url
    private String thumbnailUrl;
    /**
     * Target size from setData, applied to the video and thumbnail views and used to scale the
     * icons in initView.
     */
    private int width, height;
    private long totalSeconds;
    /**
     * True once setDataSource has succeeded, so PLAY_LOADING calls start() directly instead of
     * preparing again. setData, onDetachedFromWindow and player errors reset it.
     */
    private boolean videoUrlLoaded;     // videoUrl 是否正在被加载起来
    /**
     * Appended to TAG in every log call to tell instances apart; it stays null until setData has
     * run.
     */
    private String logPrefix;

    public FeedVideoView(Context context) {
        this(context, null);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root attaches the layout's children to this FrameLayout and
        // returns this, so ButterKnife fills the @BindView fields from this view.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_feed_video_view, this);
        ButterKnife.bind(root);
    }

    /**
     * Runs on every setData call that brings a new URL, so sizes and listeners are reapplied for
     * each new video.
     */
    private void initView() {
        WidgetUtil.resize(videoView, width, height);
        WidgetUtil.resize(thumbnail, width, height);

        // Example: a 720 x 405 video gives smallEdge 405, a 101 px control icon (0.25 x 405 =
        // 101.25) and a 141 px spinner (0.35 x 405 = 141.75, truncated).
        int smallEdge = (width >= height) ? height : width;
        // 缩放图标，控制图标占边的1/4，loading图标占边的 0.35
        WidgetUtil.resize(ivControl, (int) (0.25 * smallEdge), (int) (0.25 * smallEdge));
        WidgetUtil.resize(pbLoading, (int) (0.35 * smallEdge), (int) (0.35 * smallEdge));
        ivControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == PlayStatus.END) {     // 使用 setStatus 会被屏蔽掉
                    replay();
                } else {
                    // In every state except END, a tap on the icon is forwarded to this view's own
                    // click handling, so the host decides whether to play or pause.
                    performClick();
                }
            }
        });

        initVideoView();
    }

    private void showControl(ControlType type) {
        int imgRes = 0;
        switch (type) {
            case PLAY:
                imgRes = R.drawable.video_play;
                break;
            case REPLAY:
                imgRes = R.drawable.video_replay;
                break;
            default:
            case HIDE:
                break;
        }

        // HIDE leaves imgRes at 0, which gives INVISIBLE rather than GONE, so the icon keeps its
        // place in the layout.
        int visibility = (imgRes <= 0 ? INVISIBLE : VISIBLE);
        ivControl.setVisibility(visibility);
        if (imgRes > 0) {
            ivControl.setImageResource(imgRes);
        }
    }

    /**
     * A status equal to the current one is ignored, so an enterStatus method never runs twice in a
     * row for the same state.
     */
    private void setStatus(PlayStatus enterStatus) {
        if (status == enterStatus) {
            L.d(TAG + logPrefix, "status repeat = " + enterStatus);
            return;
        }

        L.d(TAG + logPrefix, "enterStatus = " + enterStatus);
        status = enterStatus;
        switch (enterStatus) {
            case IDLE:
                enterStatusIdle();
                break;
            case PLAY_LOADING:
                enterStatusPlayLoading();
                break;
            case PLAYING:
                enterStatusPlaying();
                break;
            case PAUSE:
                enterStatusPause();
                break;
            case END:
                enterStatusEnd();
                break;
        }
    }

    private void enterStatusPause() {
        // The player is paused only if it is actually playing; pausing during preparation just
        // changes the UI, and the prepared listener then declines to start.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playingAnim.setVisibility(INVISIBLE);
        tvTime.setVisibility(INVISIBLE);
        pbLoading.setVisibility(INVISIBLE);
        showControl(ControlType.PLAY);
    }

    private void showThumbnail() {
        playingAnim.setVisibility(INVISIBLE);
        tvTime.setVisibility(INVISIBLE);
        pbLoading.setVisibility(INVISIBLE);
        thumbnail.setVisibility(VISIBLE);
    }

    private void enterStatusIdle() {
        // With no thumbnail URL the previous image is left in place and only an error is logged.
        if (StringUtil.isEmpty(thumbnailUrl)) {
            L.e(TAG + logPrefix, "thumbnailUrl null !!!");
        } else {
            thumbnail.setImageURI(Uri.parse(thumbnailUrl));
        }
        showThumbnail();
        showControl(ControlType.PLAY);
    }

    private void enterStatusEnd() {
        showThumbnail();
        showControl(ControlType.REPLAY);
    }

    private void updateTime() {
        tvTime.setText(StringUtil.tsToHuman3(currentSeconds * 1000));
    }

    private void enterStatusPlaying() {
        pbLoading.setVisibility(INVISIBLE);
        thumbnail.setVisibility(INVISIBLE);
        showControl(ControlType.HIDE);

        // start Gif anim
        playingAnim.setVisibility(VISIBLE);
        FrescoUtil.setLocalGif(playingAnim, R.raw.audio_animation);

        tvTime.setVisibility(VISIBLE);
        currentSeconds = totalSeconds;
        // Example: with totalSeconds = 65 the label is built from tsToHuman3(65000), a value in
        // milliseconds.
        updateTime();
    }

    private void enterStatusPlayLoading() {
        playingAnim.setVisibility(INVISIBLE);
        tvTime.setVisibility(INVISIBLE);
        pbLoading.setVisibility(VISIBLE);
        showControl(ControlType.HIDE);

        // Once a data source is set the player is started directly. An empty URL also takes this
        // branch and skips preparing altogether.
        if (videoUrlLoaded || StringUtil.isEmpty(videoUrl)) {
            L.v(TAG + logPrefix, "MediaPlayer start()");
            videoView.start();
            checkPlayingByDelay();
        } else {    // will call videoView.start() async
            try {
                L.v(TAG + logPrefix, "MediaPlayer setDataSource()");

                // Resets the player before a new data source is set, so a source left over from an
                // earlier video is not reused.
                videoView.init();

                // The player reads the proxy URL that VideoCache returns for videoUrl, not
                // videoUrl itself.
                videoView.setDataSource(VideoCache.getVideoProxy(getContext()).getProxyUrl(videoUrl)); // 代理buffer video
                videoUrlLoaded = true;

                videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        L.d(TAG + logPrefix, "oPrepared");  // 即将buffer

                        player.setLooping(false);
                        // Playback is muted, and because looping is off, completion fires and
                        // leads to END.
                        player.setVolume(0, 0);

                        // The player starts only if the state is still PLAY_LOADING. After a pause
                        // during preparation it stays prepared, and a later play starts it
                        // directly because videoUrlLoaded is already true.
                        if (status == PlayStatus.PLAY_LOADING) {
                            videoView.start();
                            checkPlayingByDelay();
                        }
                        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer player, int what, int extra) {
                                L.v(TAG + logPrefix, " MediaPlayer - onInfo, what = " + what);
                                switch (what) {
                                    // A buffering stall while playing shows the spinner again.
                                    // BUFFERING_END or the first rendered frame returns to
                                    // PLAYING, but only from PLAY_LOADING.
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                        if (status == PlayStatus.PLAYING) {
                                            setStatus(PlayStatus.PLAY_LOADING);
                                        }
                                        break;
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                        if (status == PlayStatus.PLAY_LOADING) {      // 有可能已经暂停了
                                            setStatus(PlayStatus.PLAYING);
                                        }
                                        break;
                                }
                                // Returning false reports the info event as not handled.
                                return false;
                            }
                        } );
                    }
                });
            } catch (IOException | IllegalStateException e) {
                L.e(TAG + logPrefix, "MediaPlayer setDataSource() failed, url = " + videoUrl);
                e.printStackTrace();
                // Clearing the flag and returning to IDLE means the next play attempts
                // setDataSource again.
                videoUrlLoaded = false;
                setStatus(PlayStatus.IDLE);
            }
        }
    }

    /**
     * Checks 300 ms after a start and promotes PLAY_LOADING to PLAYING if the player reports
     * playing. play() and enterStatusPlayLoading can both post this check; the second run does
     * nothing once the status is PLAYING.
     */
    private void checkPlayingByDelay() {
        // MediaPlayer.isPlaying() do not always save with MediaPlayer.onInfoListener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status == PlayStatus.PLAY_LOADING && videoView.isInitialized()
                        && videoView.isPlaying()) {
                    setStatus(PlayStatus.PLAYING);
                }
            }
        }, 300L);
    }

    private void initVideoView() {
        // The player is initialised only if needed, while the error and completion listeners are
        // reattached on every setData.
        if (!videoView.isInitialized()) {
            videoView.init();
        }
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.e(TAG + logPrefix,
                        String.format(Locale.getDefault(),
                                "onError [what=%d, extra=%d], url=%s", what, extra, videoUrl));
                videoUrlLoaded = false;
                setStatus(PlayStatus.IDLE);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the state stays IDLE rather than END.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                L.v(TAG + logPrefix, "onCompletion");
                // Completion shows the thumbnail with the replay icon, and a later tap on the icon
                // calls replay().
                setStatus(PlayStatus.END);
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        L.d(TAG + logPrefix, "onWindowVisibilityChanged() visible = "
                + WidgetUtil.Visual.fromInt(visibility));
        if (visibility == INVISIBLE || visibility == GONE) { // 视频切换到了别出
            // pause() only acts from PLAY_LOADING or PLAYING, so hiding an idle or finished view
            // changes nothing.
            pause();
        } else {
            // Any paused video resumes when the window becomes visible again, including one paused
            // by the host through pause().
            if (status == PlayStatus.PAUSE) {
                play();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        L.v(TAG + logPrefix, "onDetachedFromWindow()");
        super.onDetachedFromWindow();
        // 与列表中的非视频 item 一起滚动出去，也是会先触发此回调
        setStatus(PlayStatus.IDLE);
        videoUrlLoaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        L.v(TAG + logPrefix, "onAttachedToWindow()");
        super.onAttachedToWindow();
        // Calls enterStatusIdle directly rather than setStatus, so the thumbnail UI is restored
        // even when the status is already IDLE; the status field itself is left unchanged.
        enterStatusIdle();
    }

    public void setData(String videoUrl, String thumbnailUrl,
                        long seconds, int width, int height, String logPrefix) {
        L.v(TAG + logPrefix, "setData()");

        // A repeated, case-insensitively equal URL returns early and keeps the player, size and
        // state. Its new thumbnail, size and prefix are ignored as well.
        if (!StringUtil.isEmpty(this.videoUrl) && this.videoUrl.equalsIgnoreCase(videoUrl)) {
            L.e(TAG + logPrefix, "videoUrl equal.");
            return;
        }

        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.width = width;
        this.height = height;
        totalSeconds = seconds;
        videoUrlLoaded = false;

        this.logPrefix = logPrefix;
        initView();
        setStatus(PlayStatus.IDLE);
    }

    public void replay() {
        // Rewinds to the start. Since videoUrlLoaded is still true after END, play() calls start()
        // without preparing again.
        videoView.seekTo(0);
        play();
    }

    public void play() {
        setStatus(PlayStatus.PLAY_LOADING);
        // Schedules the 300 ms PLAYING check, which also covers the path where PLAY_LOADING calls
        // start() directly.
        checkPlayingByDelay();
    }

    public void pause() {
        // IDLE and END are left as they are, so pausing never turns a finished video into PAUSE.
        if (status == PlayStatus.PLAY_LOADING || status == PlayStatus.PLAYING) {
            setStatus(PlayStatus.PAUSE);
        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getCurrentPos() {
        // Reports 0 when the view has not been bound.
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    public boolean isValid() {
        return videoView != null && !StringUtil.isEmpty(videoUrl);
    }

    public boolean isPlaying() {
        // Loading counts as playing, so a video still buffering reports true.
        return isValid()
                && (status == PlayStatus.PLAYING || status == PlayStatus.PLAY_LOADING);
    }

    public enum PlayStatus {
        IDLE,          // 初始状态，只加载缩略图
        PLAY_LOADING,  // 加载视频中
        PLAYING,       // 播放中
        PAUSE,         // 暂停，缓存的播放
        /**
         * The video finished; the thumbnail and the replay icon are shown.
         */
        END;
    }

    /**
     * Chooses the image on the centre icon: PLAY or REPLAY shows it with that drawable, and HIDE
     * makes it invisible.
     */
    private enum ControlType {
        HIDE,
        PLAY,
        REPLAY;
    }
}
