/*
 * Invitation page that shows the prize pool fetched from the server and shares an invite link to
 * four share targets. onCreate starts the status request, builds the share title, content and link
 * from app config and the current user, and wires the title bar and share icons. The prize pool
 * text and its click handlers are set only after the request succeeds. A failed request switches
 * the loading view to retry, and a retry click reloads. Results coming back to this activity are
 * passed to UMShareAPI.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.ShareInfo;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UMengUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class InvitationRegisterActivity extends NetActivity implements View.OnClickListener {

  @BindView(R.id.titlebar) TitleBarView titlebar;
  @BindView(R.id.iv_ad_invitation) ImageView imageView;
  @BindView(R.id.tv_invitation_code) TextView tvInvitationCode;
  @BindView(R.id.tv_prize_pool) TextView tvPrizePool;
  @BindView(R.id.iv_share_wx_friend) ImageView ivShareWxFriend;
  @BindView(R.id.iv_share_wx_circle) ImageView ivShareWxCircle;
  @BindView(R.id.iv_share_qq) ImageView ivShareQq;
  @BindView(R.id.iv_share_qzone) ImageView ivShareQzone;
  @BindView(R.id.tv_more) TextView tvMore;

  /**
   * Null until loadInviteStatus succeeds; setData and the click handlers it installs read it.
   */
  private ApiData.InviteStatus inviteStatus;
  /**
   * Filled once by initShareInfo and reused for every share tap.
   */
  private ShareInfo mShareInfo = new ShareInfo();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invitation_register);
    ButterKnife.bind(this);

    mLoadingView.attach(titlebar, new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Each retry sets the loading state again before repeating the request.
        mLoadingView.setStatusAsLoading();
        loadInviteStatus();
      }
    });

    loadInviteStatus();
    initShareInfo();
    initView();
  }

  private void initShareInfo() {
    // Each configured entry is expected to hold a title line and a content line separated by a
    // newline.
    ArrayList<String> strings = ApiTools.getInstance().getAppConfig().invitationWords;

    String wordStr;
    if (CollectionUtil.isEmpty(strings)) {
      // The fallback text has the same two-line shape.
      wordStr = "种植的智慧闪闪发光，就在我会种" + "\n前人走过的路，跳过的坑，我会种有很多";
    } else {
      // 随机数可能超出列表长度，取模保证下标有效
      wordStr = strings.get(getRandomNum() % strings.size());
    }
    // The title is the text before the first newline and the content is only the second segment.
    String[] split = wordStr.split("\\n");

    mShareInfo.title = split[0];
    mShareInfo.content = split[1];
    // The user's name is URI-encoded for the query string, while the uid is appended as is.
    mShareInfo.targetUrl =
        "http://app.example/promotion/invite?uid=" + ApiTools.getInstance().getMe().uid + "&name=" + Uri.encode(ApiTools.getInstance().getMe().name);
  }

  public int getRandomNum() {
    Random random = new Random();
    // nextInt(10) returns 0 to 9, and % 11 leaves those values unchanged.
    return random.nextInt(10) % (11);
  }

  /**
   * 获取推荐注册信息
   */
  private void loadInviteStatus() {
    http.go(Api.get().getInviteStatus(), new HttpCallback<ApiData.InviteStatus>() {

      @Override public void onSuccess(Call<ApiData.InviteStatus> call, Response<ApiData.InviteStatus> response) {
        // The loading view is removed before the data is shown.
        mLoadingView.detach();
        inviteStatus = response.body();
        setData();
      }

      @Override public void onError(int statusCode, String msg) {
        mLoadingView.setStatusAsRetry();
        Tst.warn(InvitationRegisterActivity.this, msg);
      }
    });
  }

  private void initView() {
    // Only the right button gets a listener; it opens the activity rules in WebActivity.
    titlebar.setLeftRightClickListener(null, new View.OnClickListener() {

      @Override public void onClick(View v) {
        startActivity(WebActivity.newIntent(InvitationRegisterActivity.this, "活动规则", "http://app.example/promotion/invite-principle"));
      }
    });

    ivShareWxFriend.setOnClickListener(this);
    ivShareWxCircle.setOnClickListener(this);
    ivShareQq.setOnClickListener(this);
    ivShareQzone.setOnClickListener(this);
  }

  private void setData() {
    SpannableStringBuilder b = new SpannableStringBuilder();
    SpannableString label = SpannedStringUtil.newSized(12, "奖金池：");
    SpannableString unit = SpannedStringUtil.newSized(12, "元");
    // Example: a fund of 100 shows 奖金池：100元, with the label and unit sized 12 and the number at
    // the view's own size.
    b.append(label).append(inviteStatus.fund).append(unit);
    tvPrizePool.setText(b);

    // Installed only after a successful load, so these handlers never see a null inviteStatus, and
    // tapping before then does nothing.
    tvMore.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View view) {
        startActivity(PrizePoolActivity.newIntent(InvitationRegisterActivity.this, inviteStatus));
      }
    });

    tvPrizePool.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View view) {
        startActivity(PrizePoolActivity.newIntent(InvitationRegisterActivity.this, inviteStatus));
      }
    });
    imageView.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View view) {
        // An empty ad link makes the image click do nothing.
        if (!StringUtil.isEmpty(inviteStatus.adLink)) {
          WeplantURLSpan.openUrlInApp(inviteStatus.adLink, InvitationRegisterActivity.this);
        }
      }
    });
  }

  @Override public void onClick(View view) {
    UMengUtil uMengUtil = UMengUtil.getInstance();
    // Each share icon maps to its SHARE_MEDIA constant; any other view id is ignored.
    switch (view.getId()) {
      case R.id.iv_share_wx_friend:
        uMengUtil.shareByType(this, SHARE_MEDIA.WEIXIN, mShareInfo);
        break;
      case R.id.iv_share_wx_circle:
        uMengUtil.shareByType(this, SHARE_MEDIA.WEIXIN_CIRCLE, mShareInfo);
        break;
      case R.id.iv_share_qq:
        uMengUtil.shareByType(this, SHARE_MEDIA.QQ, mShareInfo);
        break;
      case R.id.iv_share_qzone:
        uMengUtil.shareByType(this, SHARE_MEDIA.QZONE, mShareInfo);
        break;
      default:
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded so the share SDK receives results from the apps it opened.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }
}
