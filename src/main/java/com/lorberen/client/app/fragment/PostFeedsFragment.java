/*
 * Drives the home timeline. It fetches feed pages and adds a shortcut header and, at most once a
 * day, a weather card. It plays a sound and slides a bubble on each pull-down, inserts one ad at a
 * server-configured position, and polls the server for newer posts. onBeforeInit wires the
 * pull-down callback, decides on the weather card, registers for location updates and prepares the
 * ad. Each successful fetch then schedules a weather query 2 s later and reloads the ad config.
 * The weatherHeader field is shared state: null means no card, and every weather path checks it
 * again because pull-downs, location updates and settings results can arrive in any order.
 */
package com.lorberen.client.app.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.admob.admobgensdk.ad.information.ADMobGenInformation;
import cn.admob.admobgensdk.ad.information.IADMobGenInformation;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.HeaderRowOfRv;
import com.lorberen.client.app.UiBase.HeaderRowOfRvVoid;
import com.lorberen.client.app.activity.UnansweredQuestionsActivity;
import com.lorberen.client.app.activity.WeatherDetailActivity;
import com.lorberen.client.app.activity.splash.WeplantSplashActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.AdmobInfoBaseListener;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.IAdManager;
import com.lorberen.client.app.util.ISimpleLocator;
import com.lorberen.client.app.util.LocateDaemon;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.LocateSp;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.SoundPoolPlayer;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.library_ptruigrowth.SimpleListener;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;

import de.greenrobot.event.EventBus;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import retrofit2.Call;
import retrofit2.Response;

public class PostFeedsFragment extends AbsPostFeedsFragment implements ISimpleLocator.LocUpdateListener {

    public final static String TAG = "PostFeedsFragment";
    /**
     * Polls for new timeline posts: started in onResume, stopped in onPause and restarted on each
     * pull-down.
     */
    private TouchLooper touchLooper = new TouchLooper();
    /**
     * Null whenever no weather card should be shown or queried. It is set by initWeather and
     * cleared on the third pull-down.
     */
    private WeatherHeader weatherHeader; //天气头部
    /**
     * Counts pull-down callbacks. It is checked before being incremented, so it reads 0, 1 and 2
     * on the first three.
     */
    private int refreshTime = 0; //刷新次数
    private SoundPoolPlayer soundPlayer = new SoundPoolPlayer();
    /**
     * Request code for the location settings screen opened from the weather card; its result
     * triggers a new weather query.
     */
    public final static int REQUEST_OPEN_GPS = 151;
    /**
     * When true, initWeather creates the card whatever date is stored.
     */
    public static boolean DEBUG_SWITCH_WEATHER_ALWAYS_SHOW;

    @Override
    protected SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> onBeforeInit(SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> builder) {
        soundPlayer.init(getContext(), R.raw.weico_newmessage);
        builder.ptrUIHandler(WidgetUtil.newPtrUIGrowth(getContext(), new SimpleListener() {
            @Override
            public void callback() {
                // Runs on each pull-down refresh. Trace: refreshTime is 0 and then 1 on the first
                // two calls, so the test first passes on the third call. That call removes the
                // card and stops location updates from querying weather again.
                Stat.getInstance().record(StatEvent.feeds_pulldown);
                makeBubbleMessage(ptrBubbleMsg);
                // remove weather card only after the second refresh
                if (weatherHeader != null && refreshTime > 1) {
                    weatherHeader.remove();
                    weatherHeader = null;
                    LocateDaemon.getInstance().removeUpdateListener(PostFeedsFragment.this);
                }
                refreshTime++;
                // Clearing the has-new flag also reposts the polling timer, so checks resume.
                touchLooper.clearNew();
            }
        }, R.color.timeline_bg, 0, ptrFrame)).enableLoadingView();
        // Decides here whether this view gets a weather card; every later weather step acts only
        // if weatherHeader was set.
        initWeather();
        tvBubble = (TextView) ButterKnife.findById(getView(), R.id.tv_bubble);
        LocateDaemon.getInstance().addUpdateListener(this);
        adman.init();
        return builder;
    }

    /**
     * Compares the stored open date with today's yyyy-MM-dd string and creates the card on the
     * first call of each day. It writes today's date at once, so later calls that day skip it.
     * Example: the stored date is yesterday, so the strings differ, the card is made and today is
     * stored; a second open the same day finds them equal and makes none. An empty record counts
     * as a new day.
     */
    private void initWeather() {
        String openDate = MiscSP.getOpenAppDate();
        String currentDate = StringUtil.getCurrentDateFormat("yyyy-MM-dd");
        if (DEBUG_SWITCH_WEATHER_ALWAYS_SHOW  //强制
                || StringUtil.isEmpty(openDate) //没有记录
                || !openDate.equals(currentDate)) { //有记录且！= 今天
            MiscSP.setOpenAppDate(currentDate);
            weatherHeader = new WeatherHeader();
        }
    }

    private TextView tvBubble;

    /**
     * Skips empty text and any type other than TIMELINE, and plays the sound only if the setting
     * is on. The bubble drops from one height above its place over 600 ms. When that ends, it
     * rises back over 2000 ms with an accelerate factor of 8, so it stays near its place for most
     * of that time before moving off quickly. Heights are read as each animation is built, so a
     * bubble with height 0 does not visibly move.
     */
    private void makeBubbleMessage(String text) {
        if (provideType() != FeedModuleType.TIMELINE || StringUtil.isEmpty(text)) return;

        if (MiscSP.settingIsSoundSwitchOn()) {
            soundPlayer.play(R.raw.weico_newmessage);
        }

        tvBubble.setText(text);
        final ObjectAnimator animatorIn = ObjectAnimator.ofFloat(tvBubble, "translationY", -tvBubble.getHeight(), 0).setDuration(600);
        animatorIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorIn.addListener(new WidgetUtil.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator animatorOut = ObjectAnimator.ofFloat(tvBubble, "translationY", 0, -tvBubble.getHeight()).setDuration(2000);
                animatorOut.setInterpolator(new AccelerateInterpolator(8));
                animatorOut.start();
            }
        });
        animatorIn.start();
    }

    @Override
    protected FeedModuleType provideType() {
        return FeedModuleType.TIMELINE;
    }

    @Override
    protected Call<String> provideApi(WeplantService api, long lastId) {
        return api.getFeeds(lastId);
    }

    @Override
    protected void onApiSuccess(Response<String> response) {
        // A result of 0 records a successful fetch; onApiError records -1.
        Stat.getInstance().recordMe(StatEvent.feeds_fetch_result, 0);
        if (weatherHeader != null) {
            // Delayed 2000 ms and only done if the card exists. queryWeather checks again because
            // the card may be removed during the delay.
            getAty().postDelay(new Runnable() {
                @Override
                public void run() {
                    queryWeather(getContext()); //延时2秒
                }
            }, 2000);
        }
        // Every successful fetch reloads the ad config, which may in turn load an ad.
        adman.loadData();
    }

    @Override
    protected void onApiError(int httpCode, String response) {
        // Failures while offline are not recorded, so -1 counts only errors that happen with a
        // network.
        if (NetUtils.isConnected(getContext())) { //没网的情况会走到这里，excludes
            Stat.getInstance().recordMe(StatEvent.feeds_fetch_result, -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is paused, and onResume schedules a fresh check.
        touchLooper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        touchLooper.start();
    }

    @Override
    protected void onAfterInit() {
        // Adds a shortcut header with three buttons: ask a question, open unanswered questions,
        // and write an article. The first two also record a stat event.
        new HeaderRowOfRvVoid(R.layout.feeds_header_shortcut) {
            @Override
            protected void onInit(Void data) {

                this.setClick(R.id.shortcut_new_ask, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stat.getInstance().record(StatEvent.post_questions);
                        startNewPost(QuestionType.QUESTION);
                    }
                });

                this.setClick(R.id.shortcut_new_answer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stat.getInstance().record(StatEvent.feeds_topbtn_answer);

                        Intent i = new Intent(getContext(), UnansweredQuestionsActivity.class);
                        startActivity(i);
                    }
                });

                this.setClick(R.id.shortcut_new_post, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startNewPost(QuestionType.ARTICLE);
                    }
                });
            }
        }.add(recyclerView);

    }

    /**
     * Places one ad in the timeline. timelinePos stays -1 until the ad config arrives, and loadAd
     * runs only for a position of 0 or more. The add callback inserts an ad Feed at that index and
     * redraws the whole list. The remove callback drops whatever item is at the same index, so it
     * relies on the ad still being there.
     */
    private class AdManager implements IAdManager {

        private ADMobGenInformation adMobGenInformation;
        private int timelinePos = -1;

        @Override
        public void init() {
            adMobGenInformation = new ADMobGenInformation(getActivity(), 1, 0);
            adMobGenInformation.setListener(new AdmobInfoBaseListener() {
                @Override
                protected void onAdShouldAdd(IADMobGenInformation info) {
                    Feed ad = new Feed(0);
                    ad.admobInfo = info;
                    ad.type = Feed.TimelineType.AD_MOB;
                    // List.add throws IndexOutOfBoundsException if timelinePos is larger than the
                    // current item count.
                    getItems().add(timelinePos, ad);
                    getRvAdapter().notifyDataSetChanged();
                }

                @Override
                protected void onAdShouldRemove(IADMobGenInformation info) {
                    getItems().remove(timelinePos);
                    getRvAdapter().notifyItemRemoved(timelinePos);
                }
            });
        }

        @Override
        public void destroy() {
            if (adMobGenInformation != null) {
                adMobGenInformation.destroy();
                adMobGenInformation = null;
            }
        }

        @Override
        public void loadData() {
            fetchAdConfigFromCache();
        }

        private void fetchAdConfigFromCache() {
            // On success, timelinePos comes from the admob config, and a negative value means no
            // ad is requested. Assumes init ran first, so that adMobGenInformation is set.
            http.go(WeplantSplashActivity.getCallOfAd(getAty(), true), new HttpSuccessCallback<ApiData.Ad>() {
                @Override
                public void onSuccess(Call<ApiData.Ad> call, Response<ApiData.Ad> response) {
                    ApiData.Ad ad = response.body();
                    timelinePos = ad.admobConfig.timelinePos;
                    L.v("fetchAdConfigFromCache", "success,  admob timelinePos=" + timelinePos);
                    if (timelinePos >= 0) {
                        adMobGenInformation.loadAd();
                    }
                }
            });
        }
    }

    private AdManager adman = new AdManager();

    @Override
    public void onDestroyView() {
        // Releases what onBeforeInit set up: the sound pool, the ad object and the location
        // listener registration.
        super.onDestroyView();
        soundPlayer.release();
        adman.destroy();
        LocateDaemon.getInstance().removeUpdateListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_GPS) { //设置完，返回，总是执行. 如果天气卡已经没了，也没关系
            queryWeather(getContext());
        }
    }

    /**
     * Requests weather for the stored joined coordinates and hands the body to the card. It is
     * called 2 s after each successful fetch, on each location update and after returning from
     * location settings. The check inside the callback matters because the card can be removed
     * while the request is in flight.
     */
    private void queryWeather(Context context) {
        if (weatherHeader == null) return;
        http.go(Api.get().getWeather(LocateSp.getCoordinateJoined()), new HttpSuccessCallback<ApiData.Weather>() {
            @Override
            public void onSuccess(Call<ApiData.Weather> call, Response<ApiData.Weather> response) {
                if (weatherHeader != null) {
                    weatherHeader.add(recyclerView, response.body());
                }
            }
        });
    }

    @Override
    public void onLocUpdate(boolean isSuccess, String address, LocateInfo locateInfo) {
        // Ignores the success flag and the address: any update queries weather again, which does
        // nothing once the card is gone.
        queryWeather(getContext());
    }

    /**
     * Weather card shown above the timeline, with two modes chosen from the daily forecast list.
     * With data, it shows low/high and opens the detail screen on tap. Without data, it hides the
     * temperature and opens location settings for a result. Adding and removing the card swap in a
     * fade-up animator and restore the old one later.
     */
    private class WeatherHeader extends HeaderRowOfRv<ApiData.Weather> {

        private RecyclerView.ItemAnimator animatorSaved;

        public WeatherHeader() {
            super(R.layout.feeds_header_weather);
        }

        @Override
        protected void onSetData(final ApiData.Weather weather) {
            FrescoUtil.setImageUrlWithoutTone((SimpleDraweeView) getView(R.id.sdv_weather_img), weather.picture);

            TextView tvTemp = (TextView) getView(R.id.tv_temperature);
            TextView tvTitle = (TextView) getView(R.id.tv_title);
            tvTitle.setText(weather.title);
            TextView tvHello = (TextView) getView(R.id.tv_hello);
            tvHello.setText(weather.hello);

            if (!CollectionUtil.isEmpty(weather.daily)) {
                // 有数据，点击进入天气详情
                tvTemp.setVisibility(View.VISIBLE);
                // Example: low 12 and high 20 give 12°/20°.
                tvTemp.setText(String.format("%d°/%d°", weather.low, weather.high));
                this.setClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeatherDetailActivity.start(getActivity(), weather);
                    }
                });
            } else {
                // 没有数据，引导去打开定位
                tvTemp.setVisibility(View.GONE);
                this.setClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, REQUEST_OPEN_GPS);
                    }
                });
            }
        }

        private void animatorSet(RecyclerView recyclerView) {
            // Saves the current animator so that animatorRestore can put it back, then installs a
            // fade-up animator with 1000 ms for adds and removes.
            animatorSaved = recyclerView.getItemAnimator();
            RecyclerView.ItemAnimator animator = new FadeInUpAnimator();
            animator.setAddDuration(1000);
            animator.setRemoveDuration(1000);
            recyclerView.setItemAnimator(animator);
        }

        private void animatorRestore(final RecyclerView recyclerView) {
            // Waits 2000 ms, past the 1000 ms animation, and skips the restore if the list is no
            // longer attached to a window.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && ViewCompat.isAttachedToWindow(recyclerView)) {
                        recyclerView.setItemAnimator(animatorSaved);
                    }
                }
            }, 2000);
        }

        @Override
        protected void onParentAdd(ViewGroup parent, View view) {
            RecyclerViewFinal recyclerView = (RecyclerViewFinal) parent;
            // Order matters: the animator is swapped before the header is added so the change
            // animates, and the restore is queued after it.
            animatorSet(recyclerView);
            recyclerView.addHeaderView(view);
            animatorRestore(recyclerView);
        }

        @Override
        protected void onParentRemove(ViewGroup parent, View view) {
            RecyclerViewFinal recyclerView = (RecyclerViewFinal) parent;
            animatorSet(recyclerView);
            recyclerView.removeHeaderView(view);
            animatorRestore(recyclerView);
        }
    }

    /**
     * Polls the server for posts newer than the bottom feed. The interval comes from app config in
     * seconds, and 0 means 300 s; a touchInterval of 60 gives a delay of 60000 ms. A check is
     * rescheduled only when the answer is no. Once new posts are found, or the device is offline
     * when a check runs, polling stops until clearNew or onResume calls start again.
     */
    private class TouchLooper {

        private final String TAG = TouchLooper.class.getSimpleName();
        private final Handler handler = new Handler();

        private boolean hasNew;

        private void start() {
            L.v(TAG, "start");
            long interval = ApiTools.getInstance().getAppConfig().touchInterval;
            if (interval == 0) interval = 300;
            handler.postDelayed(runnable, interval * 1000);
        }

        private void stop() {
            L.v(TAG, "stop");
            handler.removeCallbacks(runnable);
        }

        /**
         * Called on each pull-down: tells listeners there is nothing new, resets the flag and
         * schedules the next check.
         */
        private void clearNew() {
            EventBus.getDefault().post(new UiEvent.Home.TimelineNoNew());
            hasNew = false;
            start(); //立马重设定时器
        }

        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (hasNew || !NetUtils.isConnected(getActivity())) {
                    return;
                }
                long lastFeedId = getBottomFeedId();
                http.go(Api.get().touchTimelineHasNew(lastFeedId), new HttpSuccessCallback<ApiData.TouchHasNew>() {
                    @Override
                    public void onSuccess(Call<ApiData.TouchHasNew> call, Response<ApiData.TouchHasNew> response) {
                        // Leaving hasNew true here means later runs return at once, so polling
                        // stays stopped until clearNew resets it.
                        if (response.body().updated) {
                            L.d(TAG, "timeline has new!");
                            hasNew = true;
                            EventBus.getDefault().post(new UiEvent.Home.TimelineHasNew());
                        } else {
                            start();
                        }
                    }
                });
            }
        };
    }

}
