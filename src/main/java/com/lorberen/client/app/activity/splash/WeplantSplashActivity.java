/*
 * Shows the app's own splash ad. It fades the root in and fetches the ad through the cache-only
 * call; if the ad arrives, its picture is shown in the ad container before the countdown starts.
 * The countdown is started on every path of loadAdInfo, including no connection and request
 * errors, and its finish leads to onAdHasClosed. Tapping the countdown label records a skip stat
 * and leaves early. Tapping the ad opens its link through HomeActivity. Online parameters start
 * loading here but are not read in this class.
 */
package com.lorberen.client.app.activity.splash;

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
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.OnlineParam;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.TimeCountdown;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.NetUtils;

import retrofit2.Call;
import retrofit2.Response;

public class WeplantSplashActivity extends BaseSplashActivity {

  @BindView(R.id.sdv_ad_pic)
  SimpleDraweeView sdvAdPic;
  @BindView(R.id.tv_count_down)
  TextView tvCountDown;
  @BindView(R.id.rl_container_ad)
  RelativeLayout rlContainerAd;
  @BindView(R.id.container)
  RelativeLayout rootView;

  /**
   * Set only when countDown runs, which happens after the ad request returns or right away when
   * offline; null before that.
   */
  private TimeCountdown mTimeCountdown;
  private ApiData.Ad mAd;
  /**
   * Height in dp kept free below the ad; getCallOfAd converts it with DensityUtils.dp2px and
   * subtracts it from the content height.
   */
  public static final int WELCOME_ICON_HEIGHT = 132;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weplant_splash);
    ButterKnife.bind(this);
    alphaAnimation();
    loadAdInfo();
    loadOnlineParam();
  }

  private void loadOnlineParam() {
    OnlineParam.getInstance().load();
  }

  private void alphaAnimation() {
    Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
    alphaAnimation.setDuration(200);
    rootView.startAnimation(alphaAnimation);
  }

  private void countDown() {
    mTimeCountdown = new TimeCountdown(3 * 1000, 1000) {
      @Override
      public void countdownListener(int ms, boolean isFinish) {
        // The label shows ms / 1000 with integer division, so 2999 ms reads as 2.
        if (isFinish) onAdHasClosed();
        else tvCountDown.setText(String.format("跳过 %s", ms / 1000));
      }
    };
  }

  @Override
  protected void onDestroy() {
    // removeCallback detaches a pending countdown; the null check covers leaving before countDown
    // ever ran.
    if (mTimeCountdown != null) mTimeCountdown.removeCallback();
    super.onDestroy();
  }

  @OnClick({R.id.tv_count_down, R.id.rl_container_ad})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_count_down:
        Stat.getInstance().record(StatEvent.skip_ad);
        onAdHasClosed();
        break;
      case R.id.rl_container_ad:
        // 跳转至广告活动
        finish();
        // The ad container is made visible only in onSuccess, where mAd is set, so a tap here uses
        // the loaded ad's link.
        startActivity(newIntentOpenUrl(this, mAd.link));
        break;
    }
  }

  private void loadAdInfo() {
    // When offline, no request is made, and the countdown starts at once with the container still
    // hidden.
    if (!NetUtils.isConnected(this)) {
      countDown();
      return;
    }
    // 使用Cache-Only获取活动信息
    http.go(getCallOfAd(this, true), new HttpCallback<ApiData.Ad>() {
      @Override
      public void onSuccess(Call<ApiData.Ad> call, Response<ApiData.Ad> response) {
        mAd = response.body();
        rlContainerAd.setVisibility(View.VISIBLE);
        FrescoUtil.setImageUrlWithoutTone(sdvAdPic, mAd.picture);
        countDown();
      }

      @Override
      public void onError(int status, String errMsg) {
        // On failure the container stays hidden and the plain countdown still runs.
        countDown();
      }
    });
  }

  public static Call<ApiData.Ad> getCallOfAd(Context context, boolean isIgnoreNetwork) {
    // isIgnoreNetwork true selects Api.getCacheOnly(); otherwise Api.get() is used.
    Api api = isIgnoreNetwork ? Api.getCacheOnly() : Api.get();
    // Requested size is the screen width by the content height minus the icon area; for example, a
    // content height of 1920 and an icon height of 396 px give 1524.
    return api.getAd(ScreenTool.getScreenWidth(context),
        ScreenTool.getContentHeight(context) - DensityUtils.dp2px(context, WELCOME_ICON_HEIGHT));
  }

  private static Intent newIntentOpenUrl(Context activity, String url) {
    // Targets HomeActivity explicitly; the link travels as the intent data under ACTION_VIEW for
    // HomeActivity to read.
    Intent intent = new Intent(activity, HomeActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    return intent;
  }
}
