/*
 * Shows the launch page: it fades in the layout, loads an ad from the cache-only API, then runs a
 * 3-second countdown that opens GuideActivity. onCreate binds views before alphaAnimation and
 * loadAdInfo because both use bound fields. Being offline, a failed request and a successful one
 * all end in countDown. Tapping the countdown text skips straight to the guide, and tapping the ad
 * opens HomeActivity with the ad link as its data.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.OnlineParam;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.TimeCountdown;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.NetUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 欢迎页面，包括过场广告，和重定向的跳板
 *
 */
public class WelcomeActivity extends NetActivity {

    /**
     * Height in dp subtracted from the content height when sizing the requested ad picture.
     */
    public static final int WELCOME_ICON_HEIGHT = 132;

    @BindView(R.id.sdv_ad_pic)
    SimpleDraweeView sdvAdPic;
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;

    @BindView(R.id.rl_container_ad)
    RelativeLayout rlContainerAd;
    //定时器
    private TimeCountdown mTimeCountdown;
    @BindView(R.id.container) RelativeLayout rootView;
    /**
     * Set only in the ad request's onSuccess, the same callback that makes rlContainerAd visible;
     * the ad click branch reads its link.
     */
    private ApiData.Ad mAd;
    /**
     * Sampled once in onCreate, so later network changes do not affect whether the ad is
     * requested.
     */
    private boolean isConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        ButterKnife.bind(this);

        isConnected = NetUtils.isConnected(this);
        alphaAnimation();
        loadAdInfo();

        OnlineParam.getInstance().load();//通过后台加载在线参数
    }

    /**
     * Builds the ad request without running it, sized to the screen width and the content height
     * minus WELCOME_ICON_HEIGHT in pixels. For example, a 1920px content height at density 3 asks
     * for 1920 - 396 = 1524. isFromCache picks the cache-only service over the network one.
     */
    public static Call<ApiData.Ad> getCallOfAd(Context context, boolean isFromCache) {

        WeplantService apiService;
        if (isFromCache) {
            apiService = Api.getCacheOnly();//只走缓存
        } else {
            apiService = Api.get();//网络请求广告
        }

        Call<ApiData.Ad> call = apiService.getAd(
                ScreenTool.getScreenWidth(context),
                ScreenTool.getContentHeight(context) - DensityUtils.dp2px(context, WELCOME_ICON_HEIGHT));

        return call;
    }

    private void loadAdInfo() {
        if (! isConnected) {//如果手机不在线，直接进入应用
            countDown();//只等待3秒
        } else {
            // Passes true, so the ad comes only from the cache service; an error from it still
            // leads to the countdown.
            http.go(getCallOfAd(this, true), new HttpCallback<ApiData.Ad>() {
                @Override
                public void onSuccess(Call<ApiData.Ad> call, Response<ApiData.Ad> response) {

                    mAd = response.body();
                    rlContainerAd.setVisibility(View.VISIBLE);
                    FrescoUtil.setImageUrlWithoutTone(sdvAdPic, mAd.picture);
                    countDown();
                }

                @Override
                public void onError(int responseCode, String errorMsg) {
                    countDown();
                }
            });
        }
    }

    private void alphaAnimation() {
        int millis = 200;
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(millis);
        rootView.startAnimation(animation);
    }

    private void startGuideActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 3秒倒计时
     */
    private void countDown() {
        // Ticks every 1000 ms over 3000 ms; each tick shows whole seconds by integer division, so
        // 2500 ms remaining displays "跳过 2", and the finish call opens the guide.
        int totalMillis = 3000;
        mTimeCountdown = new TimeCountdown(totalMillis, 1000) {
            @Override
            public void countdownListener(int millisRemain, boolean finish) {
                if (finish) {
                    startGuideActivity();
                } else {
                    tvCountDown.setText(String.format("跳过 %s", millisRemain / 1000));
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // mTimeCountdown exists only after countDown has run, so destroying the page while the ad
        // request is still pending skips this.
        if (mTimeCountdown != null) {
            mTimeCountdown.removeCallback();
        }
        super.onDestroy();
    }

    @OnClick({R.id.tv_count_down, R.id.rl_container_ad})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_count_down:
                // Records the skip event before leaving; startGuideActivity also finishes this
                // page.
                Stat.getInstance().record(StatEvent.skip_ad);
                startGuideActivity();
                break;
            case R.id.rl_container_ad://广告跳转业务
                finish();//直接结束欢迎页
                startActivity(newIntentOpenUrl(this, mAd.link));
                break;
        }
    }

    /**
     * Targets HomeActivity explicitly, carrying ACTION_VIEW and the parsed link as the intent's
     * action and data.
     */
    private static Intent newIntentOpenUrl(Context context, String link) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        return intent;
    }

}
