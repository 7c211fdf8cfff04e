/*
 * Shows a failed grab: the envelope's avatar, its wish message and its errorMessage, all taken
 * from the RedEnvelopInfo in the launching intent. From here the user either goes back or opens
 * the result list for the same envelope.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.ApiData;

/**
 * 抢红包，失败
 */
public class GrabFailedActivity extends BaseActivity {

  public static final String EXTRA_STATUS = "RedEnvelopInfo";
  private ApiData.RedEnvelopInfo mStatus;

  @BindView(R.id.tv_wish_message)
  TextView tvWishMessage;

  @BindView(R.id.iv_head_img)
  SimpleDraweeView ivAvatar;

  @BindView(R.id.tv_error_message)
  TextView tvErrorMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_grab_failed);
    ButterKnife.bind(this);

    // Read with the same key that newIntent writes. The code below uses it with no null check.
    mStatus = (ApiData.RedEnvelopInfo) getIntent()
        .getSerializableExtra(EXTRA_STATUS);

    GrabNormalActivity.setBasicInfo(this, ivAvatar, tvWishMessage, mStatus);

    // 错误消息
    tvErrorMessage.setText(mStatus.errorMessage);
  }

  @OnClick(R.id.tv_view_result)
  public void onClickOpenResult() {
    // Closing this screen before starting the list replaces it with GrabAmountListActivity, so
    // pressing back from the list does not return here.
    finish();
    startActivity(GrabAmountListActivity.newIntent(this, mStatus));
  }

  @OnClick(R.id.iv_back)
  public void onClickBack() {
    finish();
  }

  public static Intent newIntent(Context context, ApiData.RedEnvelopInfo redEnvelopInfo) {
    Intent intent = new Intent(context, GrabFailedActivity.class);
    intent.putExtra(EXTRA_STATUS, redEnvelopInfo);
    return intent;
  }

}
