/*
 * Lets the user thank the author of an answer or question with money. The author and target come
 * from intent extras written by newIntent, and the wallet summary is prefetched 500 ms after
 * creation. An amount from a preset view or from InputAmountDialog goes to
 * openConfirmAmountDialog. A positive amount needs the summary and a bound phone before
 * ConfirmPayDialog appears, and its onConfirmPay triggers the payment. A non-positive amount is
 * sent directly as zero. On success the activity returns the amount with RESULT_OK and finishes.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.dialog.ConfirmPayDialog;
import com.lorberen.client.app.dialog.InputAmountDialog;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.Tst;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class AppreciateActivity extends NetActivity
  implements InputAmountDialog.OnAmountInputted, ConfirmPayDialog.OnConfirmPay {

  public static final String TAG = "AppreciateActivity";
  /**
   * Key under which the paid amount is returned to the calling activity.
   */
  public static final String RESULT_EXTRA_AMOUNT = "result_amount";
  public static final String EXTRA_AUTHOR = "author";
  public static final String EXTRA_TARGET_ID = "id";
  public static final String EXTRA_TARGET_IS_ANSWER = "is_answer";

  @BindView(R.id.iv_avatar)
  SimpleDraweeView ivAvatar;
  @BindView(R.id.tv_user_name)
  TextView tvUserName;
  @BindView(R.id.tv_random)
  TextView tvRandom;

  private UserLite mAuthor;
  /**
   * Defaults to 0 when the extra is missing.
   */
  private long mTargetId;
  /**
   * False, the default, makes the request target a question.
   */
  private boolean mTargetIsAnswer;

  private ConfirmPayDialog mConfirmPayDialog;
  /**
   * Stays null until the prefetch succeeds; openConfirmAmountDialog refuses to continue without
   * it.
   */
  private ApiData.WalletSummary mWalletSummary;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_thanks_author);
    ButterKnife.bind(this);

    mAuthor = (UserLite) getIntent().getSerializableExtra(EXTRA_AUTHOR);
    mTargetId = getIntent().getLongExtra(EXTRA_TARGET_ID, 0);
    mTargetIsAnswer = getIntent().getBooleanExtra(EXTRA_TARGET_IS_ANSWER, false);

    initView();

    // 提前拉取数据
    postDelay(new Runnable() {
      @Override
      public void run() {
        http.go(Api.get().getWalletSummary(), new HttpSuccessCallback<ApiData.WalletSummary>() {
          @Override
          public void onSuccess(Call<ApiData.WalletSummary> call, Response<ApiData.WalletSummary> response) {
            mWalletSummary = response.body();
          }
        });
      }
    }, 500);
  }

  private void initView() {
    FrescoUtil.setAvatarImage(ivAvatar, mAuthor.uid);
    tvUserName.setText(mAuthor.name);
    tvRandom.setText(randomSelectText());
  }

  public static Intent newIntent(Context from, UserLite author, long targetId, boolean targetIsAnswer) {
    Intent intent = new Intent(from, AppreciateActivity.class);
    intent.putExtra(EXTRA_AUTHOR, author);
    intent.putExtra(EXTRA_TARGET_ID, targetId);
    intent.putExtra(EXTRA_TARGET_IS_ANSWER, targetIsAnswer);
    return intent;
  }

  @OnClick(R.id.tv_other_amount)
  public void onClickOtherAmount() {
    InputAmountDialog.newInstance().show(getSupportFragmentManager(), "input");
  }

  private static String randomSelectText() {
    String[] texts = {
      "要饭也是一种创业","面包会有的，打赏也会有的~", "为内容和感动付费，永远不是浪费",
      "天下唯美食和好文不可辜负","随心随喜~","你们不知道我骗打赏骗得多努力",
      "改变从我会种开始，鼓励从打赏开始","东主有喜、喜大普奔，敬请随喜",
      "求打赏点零花钱吧~","雾霾太重，赏点钱买个口罩呗","我要赚钱买修枝剪啦",
      "你的打赏是我创作的动力","为知识付费，才能得到更多的知识",
    };
    // Each call picks one of the fixed phrases uniformly at random.
    return texts[new Random().nextInt(texts.length)];
  }


  // 打开确认付款对话框
  private void openConfirmAmountDialog(final float amount) {
    // Checked before the amount, so even a zero amount needs the summary to have loaded.
    if (mWalletSummary == null) {
      Tst.showShort(this, "网络不可用，请稍后再试", ToastType.WARNING);
      return;
    }

    if (amount > 0f) {
      // 判断用户是否设置了手机号
      if (StringUtil.isEmpty(ApiTools.getInstance().getUserPhone())) {
        Msgbox.showOkCancel(this, "请先绑定手机号码，点击确定前往绑定", new Msgbox.OnOkListener() {
          @Override
          public void onOk() {
            startActivity(new Intent(AppreciateActivity.this, ManageAccountActivity.class));
          }
        });
      }
      else {
        mConfirmPayDialog = ConfirmPayDialog.newInstance("感谢作者", amount, mWalletSummary);
        mConfirmPayDialog.show(getSupportFragmentManager(), "confirm");
      }
    }
    else {
      // Any non-positive amount, including a negative one, is sent as exactly 0 with an empty
      // remark.
      doAppreciate(0f, "");
    }
  }

  // 执行打赏
  private void doAppreciate(final float amount, String remark) {
    String targetType = mTargetIsAnswer ? "answer" : "question";

    // 生成签名
    String url = "/api/" + targetType + "/appreciate/" + mTargetId;
    String sig = MoneyUtil.getPayApiSignature(url, amount);

    PostBody.Pay requestBody = new PostBody.Pay(amount, sig, remark);
    Call<ApiData.Appreciate> call = Api.get().appreciate(targetType, mTargetId, requestBody);
    http.goWait(call, new HttpSuccessCallback<ApiData.Appreciate>() {
      @Override
      public void onSuccess(Call<ApiData.Appreciate> call, Response<ApiData.Appreciate> response) {
        // The dialog is null when the zero-amount path skipped it.
        if (mConfirmPayDialog != null)
          mConfirmPayDialog.dismiss();
        // Returns the amount actually sent, which the caller adds to its list.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA_AMOUNT, amount));
        finish();
      }
    });
  }

  /** 打赏金额按钮被点击 */
  public void onClickAmount(View view) {
    // 打开确认对话框
    String text = ((TextView)view).getText().toString().replace("元", "");
    float amount = Float.parseFloat(text);
    openConfirmAmountDialog(amount);
  }

  @Override
  public void onAmountInputted(float amount) {
    // Typed amounts follow the same checks as preset buttons.
    openConfirmAmountDialog(amount);
  }

  @Override
  public void onConfirmPay(float amount, String remark) {
    // Called by ConfirmPayDialog with the confirmed amount and the user's remark.
    doAppreciate(amount, remark);
  }
}
