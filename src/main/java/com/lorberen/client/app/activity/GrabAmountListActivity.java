/*
 * Shows the result screen for a grabbed red envelope, built once in onCreate from the
 * RedEnvelopInfo passed in the launching intent under EXTRA_STATUS. initView fills the header and
 * the grabbed amount, initSummary writes the status line, and initGrabAmounts lists each grab in a
 * RecyclerView. The toolbar menu opens a share screen, and the app bar listener swaps the toolbar
 * background as the header scrolls. A comment button on the current user's own row goes through
 * inputNewComment to commitComment, which posts the text and, on success, moves to the envelope's
 * detail page.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.AppBarStateChangeListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 抢红包，红包金额列表
 */
public class GrabAmountListActivity extends NetActivity {

  /**
   * Intent key shared by newIntent and onCreate. The failed and locked grab screens use the same
   * string, so one RedEnvelopInfo can be passed on between them.
   */
  public static final String EXTRA_STATUS = "RedEnvelopInfo";
  private ApiData.RedEnvelopInfo mEnvelopInfo;

  @BindView(R.id.layout_appbar)
  AppBarLayout appBarLayout;

  @BindView(R.id.toolbar)
  Toolbar mToolbar;

  @BindView(R.id.iv_headimg)
  SimpleDraweeView ivAvatar;

  @BindView(R.id.tv_wish_message)
  TextView tvWishMessage;

  @BindView(R.id.tv_amount_grabbed)
  TextView tvAmount;

  @BindView(R.id.tv_summary)
  TextView tvSummary;

  @BindView(R.id.tv_my_wallet)
  TextView tvMyWallet;

  @BindView(R.id.recycler_view)
  RecyclerViewFinal mRecyclerViewFinal;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_grab_amount_list);
    ButterKnife.bind(this);

    // Must be present: initView, the menu handler and commitComment all read its fields with no
    // null check.
    mEnvelopInfo = (ApiData.RedEnvelopInfo) getIntent()
        .getSerializableExtra(EXTRA_STATUS);
    initToolBar();
    initView();
  }

  private void initToolBar() {
    setSupportActionBar(mToolbar);

    mToolbar.setNavigationIcon(R.drawable.icon_back);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
  }

  private void initView() {
    // The avatar and wish message are filled by the shared helper that the failed and locked
    // screens also use.
    GrabNormalActivity.setBasicInfo(this, ivAvatar, tvWishMessage, mEnvelopInfo);

    // The amount is shown only when it is positive. Otherwise both the amount and the wallet link
    // are hidden, because nothing went to the wallet.
    if (mEnvelopInfo.amountGrabbed > 0) {
      String money = StringUtil.niceFormat(mEnvelopInfo.amountGrabbed);

      SpannableStringBuilder style = new SpannableStringBuilder();
      // The amount is drawn at size 54 and coloured over its full length. It is followed by a
      // size-12 unit whose colour range, 1 to 2, covers only 元 and not the leading space.
      SpannableString amount = SpannedStringUtil.newSized(54, money);
      SpannableString unit = SpannedStringUtil.newSized(12, " 元");
      SpannedStringUtil.colored(this, amount, R.color.text_strong, 0, money.length());
      SpannedStringUtil.colored(this, unit, R.color.text_minor, 1, 2);
      style.append(amount);
      style.append(unit);

      tvAmount.setText(style);
    } else {
      // 未抽取到红包
      findViewById(R.id.tv_amount_grabbed).setVisibility(View.GONE);
      tvMyWallet.setVisibility(View.GONE);
    }

    // This text is set even when the view was hidden above. The split position 3 passed below
    // falls on the space after 已存进.
    String walletText = "已存进 钱包余额";
    SpannableString txt = SpannedStringUtil.twoColoredId(
        this,
        walletText,
        R.color.text_minor,
        R.color.text_link_color,
        3);
    tvMyWallet.setText(txt);

    initSummary();
    initGrabAmounts();
  }

  private void initSummary() {
    String txt;
    // Finished envelopes show count, total and time taken. timeTotalSpent is a long, so the
    // multiply by 1000 cannot overflow int; 90 becomes 90000. Unfinished ones
    // show how many were taken, with null items counted as 0, e.g. "已领取3/10个".
    if (mEnvelopInfo.isFinished()) {
      // 已完成
      txt = String.format("%d个红包共%s元，%s被抢光",
          mEnvelopInfo.countTotal,
          StringUtil.niceFormat(mEnvelopInfo.amountTotal),
          StringUtil.tsToHuman2(mEnvelopInfo.timeTotalSpent * 1000)
      );
    } else {
      // 未完成
      txt = String.format("已领取%d/%d个",
          mEnvelopInfo.items == null ? 0 : mEnvelopInfo.items.size(),
          mEnvelopInfo.countTotal
      );
      // Only the sender sees the money taken against the total, appended after the count. An
      // expired envelope then gets the expired mark at the very end.
      if (mEnvelopInfo.isMyself()) {
        txt += String.format("，共%s/%s元",
            StringUtil.niceFormat(mEnvelopInfo.amountTotalGrabbed),
            StringUtil.niceFormat(mEnvelopInfo.amountTotal)
        );
      }
      if (mEnvelopInfo.expired) {
        txt += "（已过期）";
      }
    }
    tvSummary.setText(txt);
  }

  private void initGrabAmounts() {
    mRecyclerViewFinal.setLayoutManager(new LinearLayoutManager(this));
    // Fixed size tells the RecyclerView that adapter changes do not alter its own size. Rows come
    // straight from mEnvelopInfo.items.
    mRecyclerViewFinal.setHasFixedSize(true);

    // convert runs each time a row is bound. A recycled row therefore gets its texts, badge,
    // avatar and click listener set again for the new GrabInfo.
    mRecyclerViewFinal.setAdapter(new CommonAdapter<ApiData.GrabInfo>(this, R.layout.row_redenvelop_grab, mEnvelopInfo.items) {
      @Override
      protected void convert(ViewHolder holder, final ApiData.GrabInfo grabInfo, int position) {
        // 名字
        holder.setText(R.id.tv_name, grabInfo.name);
        // 金额
        holder.setText(R.id.tv_amount, StringUtil.niceFormat(grabInfo.amount) + "元");
        // 时间
        holder.setText(R.id.tv_time, StringUtil.tsToHuman(grabInfo.timestamp));
        // 手气最佳
        holder.setVisible(R.id.iv_best_luck, grabInfo.bestLuck);
        // 发表抢到红包的评论
        holder.setOnClickListener(R.id.tv_new_comment, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            inputNewComment();
          }
        });
        // The comment button shows only on the row whose uid equals the signed-in user's, so a
        // user can comment only from their own grab.
        holder.setVisible(R.id.tv_new_comment, grabInfo.uid == ApiTools.getInstance().getMe().uid);
        // 头像
        FocusCommon.rowConvertAvatar(holder, R.id.iv_headimg, grabInfo.uid, getAty());
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered on each resume. The listener picks the toolbar background from the app bar's
    // collapse state.
    appBarLayout.addOnOffsetChangedListener(appBarStateChangeListener);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true makes the inflated main_menu appear in the toolbar that was set as the action
    // bar.
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @OnClick(R.id.tv_my_wallet)
  public void onClickMyWallet() {
    startActivity(new Intent(this, MyWalletActivity.class));
  }

  /**
   * Builds the launching intent that onCreate reads back under EXTRA_STATUS. The failed screen's
   * view-result button uses it.
   */
  public static Intent newIntent(Context context, ApiData.RedEnvelopInfo redEnvelopInfo) {
    Intent intent = new Intent(context, GrabAmountListActivity.class);
    intent.putExtra(EXTRA_STATUS, redEnvelopInfo);
    return intent;
  }

  /**
   * Whatever item is clicked, this opens the share screen for this envelope with its lmid, name,
   * message and opened flag, and reports the click as handled.
   */
  private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      startActivity(UiCommon.newIntentShareRedEnvelop(GrabAmountListActivity.this,
          mEnvelopInfo.lmid,
          mEnvelopInfo.name,
          mEnvelopInfo.message,
          mEnvelopInfo.opened
      ));
      return true;
    }
  };

  private AppBarStateChangeListener appBarStateChangeListener = new AppBarStateChangeListener() {
    @Override
    public void onStateChanged(AppBarLayout appBarLayout, State state) {
      // Fully collapsed or fully expanded gets a transparent toolbar; any other state shows the
      // gradient drawable.
      if (state == State.COLLAPSED || state == State.EXPANDED) {
        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      } else {
        mToolbar.setBackgroundResource(R.drawable.shape_bg_gradient);
      }
    }
  };

  /**
   * 输入新评论
   */
  private void inputNewComment() {
    // Opens the input screen with title, button and hint texts. The submitted text goes to
    // commitComment.
    InputActivity.newInstance(
        this,
        "评论红包",
        "发表",
        "感谢土豪吧",
        new InputActivity.OnSubmitListener() {
          @Override
          public void onSubmit(String content) {
            commitComment(content);
          }
        }
    );
  }

  /**
   * 提交新评论
   */
  private void commitComment(String content) {
    // Posts the comment under the red-envelope comment path for this lmid, with 0L and an empty
    // JSON array. On success it opens the detail screen at the new comment id cid and closes this
    // screen.
    http.goWait(Api.get().newComment(
        PostType.REDENVELOP.commentUrlPath,
        mEnvelopInfo.lmid,
        0L,
        new PostBody.NewComment(content, new JSONArray())
    ), new HttpSuccessCallback<ApiData.NewComment>() {
      @Override
      public void onSuccess(Call<ApiData.NewComment> call, Response<ApiData.NewComment> response) {
        startActivity(RedEnvelopDetailActivity.newIntent(GrabAmountListActivity.this, mEnvelopInfo.lmid, response.body().cid));
        finish();
      }
    });
  }
}
