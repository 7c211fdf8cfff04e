/*
 * Shows an envelope that can be grabbed without a key, spins the grab icon while the grab request
 * runs, then sends the user to a result or failure screen. newIntent stores the envelope info, and
 * onCreate reads it back to fill in the avatar, name and wish text. A tap on the grab icon
 * disables it, starts an 800 ms spin and sends the request. The request's callbacks and the spin's
 * end listener share mGrabResult and the icon's enabled state. When the spin ends it restarts
 * until a result arrives or an error re-enables the icon. onGrabResult then sets the activity
 * result, finishes and opens the next screen.
 */
package com.lorberen.client.app.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.RedEnvelopType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class GrabNormalActivity extends NetActivity {

  public static final String TAG = "GrabActivity";

  /**
   * EXTRA_OUT_LMID keys the envelope id in the result intent, and EXTRA_STATUS keys the incoming
   * envelope info.
   */
  public static final String EXTRA_OUT_LMID = "RedEnvelopId";
  public static final String EXTRA_STATUS = "RedEnvelopInfo";

  @BindView(R.id.iv_grab) ImageView ivGrab;
  @BindView(R.id.tv_wish_message) TextView tvWishMessage;
  @BindView(R.id.iv_head_img) SimpleDraweeView ivAvatar;
  @BindView(R.id.tv_view_result) TextView tvViewResult;

  /**
   * Stays null until the grab request succeeds; the animation end listener checks it to decide
   * whether to stop spinning.
   */
  private ApiData.RedEnvelopInfo mGrabResult;
  /**
   * Must be present in the intent: onCreate reads mStatus.uid without a null check.
   */
  private ApiData.RedEnvelopInfo mStatus;

  /**
   * Created on the first tap and reused on later taps.
   */
  private ObjectAnimator objectAnimator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_grab_normal);
    ButterKnife.bind(this);

    mStatus = (ApiData.RedEnvelopInfo) getIntent().getSerializableExtra(EXTRA_STATUS);
    setBasicInfo(this, ivAvatar, tvWishMessage, mStatus);
    // The view-result link is shown only when the envelope's uid belongs to the current user.
    showView(R.id.tv_view_result, ApiTools.getInstance().isMe(mStatus.uid));
  }

  private ObjectAnimator getAnimation() {
    // Rotates one full turn about the Y axis, eased at both ends; a repeat count of 0 means each
    // start plays a single turn.
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivGrab, "RotationY", 0.0F, 360.0F);
    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    objectAnimator.setRepeatCount(0);
    objectAnimator.setDuration(800);
    return objectAnimator;
  }

  public static Intent newIntent(Context context, ApiData.RedEnvelopInfo status) {
    Intent intent = new Intent(context, GrabNormalActivity.class);
    intent.putExtra(EXTRA_STATUS, status);
    return intent;
  }

  @OnClick(R.id.tv_view_result) public void onClickOpenResult() {
    // finish comes first so this screen is not left behind the amount list.
    finish();
    startActivity(GrabAmountListActivity.newIntent(this, mStatus));
  }

  @OnClick(R.id.iv_grab) public void onClickGrab() {
    L.d(TAG, "onClickGrab");
    // A disabled icon blocks more taps and also marks the request as pending for the end listener;
    // onError enables it again.
    ivGrab.setEnabled(false);
    if (null == objectAnimator) {
      objectAnimator = getAnimation();
    }
    // Removes the previous tap's listener so only one end listener reacts to each spin.
    objectAnimator.removeAllListeners();
    objectAnimator.addListener(new WidgetUtil.AnimatorEndListener() {
      @Override public void onAnimationEnd(final Animator animation) {
        L.d(TAG, "onAnimationEnd, ivGrab isEnable = " + ivGrab.isEnabled());
        // Example: a 1.5 s request gets no result at 800 ms while the icon is still disabled, so
        // after a 300 ms wait it spins again; at 1900 ms mGrabResult is set and onGrabResult runs.
        if (mGrabResult != null) {
          animation.cancel();
          onGrabResult(GrabNormalActivity.this, mGrabResult, mStatus);
        } else if(!ivGrab.isEnabled()){
          postDelay(new Runnable() {
            @Override public void run() {
              L.d(TAG, "animator start again");
              animation.start();
            }
          }, 300);
        } else {
          L.d(TAG, "error occurred, now grab again");
        }
      }
    });
    objectAnimator.start();

    // The body carries the same grab path for this lmid that also goes into the request.
    String cmdUrl = "/api/payment/luckymoney/grab/" + mStatus.lmid;
    http.go(Api.get().grabRedEnvelop(mStatus.lmid, new PostBody.LockedRedEnvelop("", cmdUrl)), new HttpCallback<ApiData.RedEnvelopInfo>() {
      @Override public void onSuccess(Call<ApiData.RedEnvelopInfo> call, Response<ApiData.RedEnvelopInfo> response) {
        // Success only stores the result; moving to the next screen waits until the current spin
        // ends.
        mGrabResult = response.body();
      }

      @Override public void onError(int code, String message) {
        ivGrab.clearAnimation();
        ivGrab.setEnabled(true);
        Tst.showShort(GrabNormalActivity.this, message, ToastType.WARNING);
      }
    });
  }

  /**
   * Static and driven by the Activity argument, so the name view is looked up by R.id.tv_name in
   * that activity's layout.
   */
  public static void setBasicInfo(final Activity activity, SimpleDraweeView avataView, TextView wishMessageView, final ApiData.RedEnvelopInfo redEnvelopInfo) {
    FrescoUtil.setAvatarImage(avataView, redEnvelopInfo.uid);
    avataView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        UiCommon.viewUser(activity, redEnvelopInfo.uid, v);
      }
    });
    wishMessageView.setText(redEnvelopInfo.message);

    // 0 means no icon; only random-type envelopes get the fight icon on the right of the name.
    int drawable = 0;
    if (redEnvelopInfo.type == RedEnvelopType.random) {
      drawable = R.drawable.icon_red_envelop_fight;
    }

    // The sender's name is followed by a suffix meaning "'s red envelope".
    WidgetUtil.setTextIcon(activity, R.id.tv_name, redEnvelopInfo.name + "的红包", drawable, DrawablePosition.RIGHT);
  }

  /**
   * 调用setResult和finish
   */
  public static void onGrabResult(Activity activity, ApiData.RedEnvelopInfo result, ApiData.RedEnvelopInfo sendInfo) {
    // RESULT_OK if the envelope opened, otherwise RESULT_CANCELED; both cases return sendInfo.lmid
    // so the caller knows which envelope was tried.
    activity.setResult(result.opened ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_OUT_LMID, sendInfo.lmid));
    activity.finish();

    if (result.opened) {
      activity.startActivity(GrabAmountListActivity.newIntent(activity, result));
    } else {
      // On failure the caller's sendInfo object is changed in place: it takes the error message,
      // and its items are replaced only when the result has a non-empty list.
      sendInfo.errorMessage = result.errorMessage;
      if (!CollectionUtil.isEmpty(result.items)) {
        sendInfo.items = result.items;
      }
      activity.startActivity(GrabFailedActivity.newIntent(activity, sendInfo));
    }
  }
}
