/*
 * Shows one answer: the detail data arrives through onInitDetail, which fills the header, votes,
 * appreciation list, bottom buttons and comments. Favoring toggles on the server, and the
 * inherited postDetail is then patched locally, with no reload. Appreciating opens
 * AppreciateActivity for a result. On RESULT_OK the button changes at once, and the user's own
 * entry is prepended to the list after a delay. The provide* overrides supply the answer-specific
 * API calls, author, title and share intent.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.VoteCommentAbleDetailActivity;
import com.lorberen.client.app.bean.Answer;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class AnswerDetailActivity extends VoteCommentAbleDetailActivity<ApiData.AnswerDetail> {

  /**
   * Request code for AppreciateActivity; the paid amount comes back under
   * AppreciateActivity.RESULT_EXTRA_AMOUNT.
   */
  public static final int REQUEST_APPRECIATED = 1;

  @BindView(R.id.sv_client)
  NestedScrollView scrollView;
  @BindView(R.id.titlebar)
  TitleBarView titlebar;
  @BindView(R.id.btn_appreciate)
  ImageView btnAppreciate;
  @BindView(R.id.container_detail_appreciates)
  LinearLayout containerDetailAppreciates;

  public AnswerDetailActivity() {
    // Set before onCreate; it is later passed into the share intent built in provideOptionIntent.
    postType = PostType.ANSWER;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_answer);
    // Binding must precede initBaseView and loadData so that the @BindView fields are set when
    // they are used.
    ButterKnife.bind(this);

    initBaseView();
    loadData();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The extra is read only for an OK result; a missing amount falls back to 0.
    if (requestCode == REQUEST_APPRECIATED && resultCode == RESULT_OK) {
      float amount = data.getFloatExtra(AppreciateActivity.RESULT_EXTRA_AMOUNT, 0f);
      onAppreciated(amount);
    }
  }

  /**
   * 打赏
   */
  @OnClick(R.id.btn_appreciate)
  public void appreciateAuth() {
    UserLite author = providePostAuthor(postDetail);

    // Users are matched by uid; appreciating your own answer stops with a warning toast and no
    // navigation.
    if (ApiTools.getInstance().getMe().uid == author.uid) {
      Tst.showLong(this, "您不能感谢自己哦~", ToastType.WARNING);
      return;
    }

    // The true flag marks the target as an answer, so AppreciateActivity posts to the answer
    // endpoint for postId.
    startActivityForResult(AppreciateActivity.newIntent(this, author, postId, true), REQUEST_APPRECIATED);
  }

  /** 收藏 */
  @OnClick(R.id.btn_favor)
  public void favorArticle() {
    Stat.getInstance().record(StatEvent.mainpage_collect);

    final Call<ApiData.FavorAnswer> call = Api.get().favorAnswer(postId);
    http.goWait(call, new HttpSuccessCallback<ApiData.FavorAnswer>() {
      @Override
      public void onSuccess(Call<ApiData.FavorAnswer> call, Response<ApiData.FavorAnswer> response) {
        // The server's favored flag decides the direction, and the count moves by one locally: 3
        // favors with favored true becomes 4, and with false becomes 2.
        postDetail.meta.favored = response.body().favored;
        if (postDetail.meta.favored) {
          postDetail.meta.countFavor = postDetail.meta.countFavor + 1;
        }
        else {
          postDetail.meta.countFavor = postDetail.meta.countFavor - 1;
        }
        initFavorButton(postDetail.meta);
      }
    });
  }

  /**
   * 浏览问题
   */
  @OnClick(R.id.tv_title)
  public void visitQuestion() {
    // Opens the question this answer belongs to, using qid from the loaded detail.
    startActivity(UiCommon.newIntentViewQuestion(this, postDetail.qid));
  }

  private void initMeta(ApiData.AnswerDetail data) {
    Answer answer = data.meta;
    AvatarTextsView atvHeader = (AvatarTextsView) findViewById(R.id.atv_header);
    FocusCommon.atvSetData(this, atvHeader, answer.answererId, answer.answererName,
      ApiTools.getSignature(answer.signature), http);
    WidgetUtil.tvSetText(this, R.id.tv_title, data.questionTitle);
    WidgetUtil.tvSetText(this, R.id.tv_time, StringUtil.tsToHuman(answer.timeAnswer));
    initWebView(answer.content);
  }

  // 底部按钮
  private void initBottomButtons(Answer answer) {
    initVoteButton(answer.countUp, answer.countDown, answer.myVote);
    initFavorButton(answer);
  }

  private void initFavorButton(Answer answer) {
    int drawId = answer.favored ? R.drawable.btn_favored : R.drawable.btn_favor;
    WidgetUtil.setTextIcon(this,
      R.id.btn_favor,
      answer.countFavor > 0 ? String.valueOf(answer.countFavor) : "收藏",
      drawId, DrawablePosition.TOP);
  }

  private void initAppreciates(List<ApiData.UserAppreciate> appreciates, boolean appreciated) {
    btnAppreciate.setImageResource(appreciated ? R.drawable.btn_appreciated_big : R.drawable.btn_appreciate_big);

    // 过滤掉金额不大于 0 的, 按时间倒序
    ListIterator<ApiData.UserAppreciate> iterator = appreciates.listIterator();
    // Removes zero or negative amounts in place, so the caller's list is modified too.
    while (iterator.hasNext()) {
      if (iterator.next().amount <= 0f) {
        iterator.remove();
      }
    }
    Collections.sort(appreciates, new Comparator<ApiData.UserAppreciate>() {
      @Override
      public int compare(ApiData.UserAppreciate o1, ApiData.UserAppreciate o2) {
        // Newest first: for times 100 and 200, compare returns 100, so the entry at 200 sorts
        // ahead.
        return (int) (o2.time - o1.time);
      }
    });

    // Inflates one item_appreciates view per remaining entry into the container.
    DynLayout.addViews(containerDetailAppreciates, R.layout.item_appreciates,
      appreciates, null, new DynLayout.ItemDataSetter<ApiData.UserAppreciate>() {
        @Override
        protected void onSetData(int position, View view, ApiData.UserAppreciate appreciate) {
          setAppreciateItemData(view, appreciate);
        }
      });
  }

  public void onAppreciated(final float amount) {
    // 先更新顶部按钮
    postDetail.meta.appreciated = true;
    btnAppreciate.setImageResource(R.drawable.btn_appreciated_big);

    postDelay(new Runnable() {
      @Override
      public void run() {

        UserLite me = ApiTools.getInstance().getMe();
        ApiData.UserAppreciate userAppreciate = new ApiData.UserAppreciate(me, amount);

        // Prepending keeps the model newest-first, matching both the sort in initAppreciates and
        // the view inserted at position 0 by the final argument.
        postDetail.appreciates.add(0, userAppreciate);
        // 再更新列表
        DynLayout.addView(containerDetailAppreciates, R.layout.item_appreciates,
          userAppreciate, null, new DynLayout.ItemDataSetter<ApiData.UserAppreciate>() {
            @Override
            protected void onSetData(int position, View view, ApiData.UserAppreciate appreciate) {
              setAppreciateItemData(view, appreciate);
            }
          }, 0);
      }
    }, 800);
  }

  public static Intent newIntent(Context context, long aid) {
    Intent intent = new Intent(context, AnswerDetailActivity.class);
    // The answer id is stored under the "post_id" key.
    intent.putExtra("post_id", aid);
    return intent;
  }

  @Override
  public void onInitDetail(ApiData.AnswerDetail data) {
    // Header and content come first, then votes, appreciations, bottom buttons and comments, all
    // taken from the same response.
    initMeta(data);
    setVotes(data.votes);
    initAppreciates(data.appreciates, data.meta.appreciated);
    initBottomButtons(data.meta);
    setComments(data.comments);
  }

  @Override
  public Intent provideOptionIntent(ApiData.AnswerDetail data) {
    // For example, name "A" with 3 up-votes gives "A 的回答，获得 3 个赞同"; with zero up-votes the second
    // part is left off.
    String shareTitle = String.format(Locale.getDefault(), "%s 的回答", data.meta.answererName);
    if (data.meta.countUp > 0) {
      shareTitle = shareTitle + String.format(Locale.getDefault(), "，获得 %d 个赞同", data.meta.countUp);
    }

    return UiCommon.newIntentSharePostWithAction(this, data.qid, data.questionTitle,
      shareTitle,
      ApiTools.getAnswerH5Url(data.qid, data.meta.aid),
      postType,
      data.meta.answererId == ApiTools.getInstance().getMe().uid,
      0);
  }

  @Override
  public UserLite providePostAuthor(ApiData.AnswerDetail data) {
    // Only id and name are built here; this is the UserLite later sent to AppreciateActivity.
    return new UserLite(data.meta.answererId, data.meta.answererName);
  }

  @Override
  public Call<ApiData.AnswerDetail> provideApiGetDetail(long id) {
    return Api.get().getAnswerDetail(id);
  }

  @Override
  public Call<String> provideApiRemovePost(long id) {
    return Api.get().removeAnswer(id);
  }

  @Override
  public String provideContentTitle(ApiData.AnswerDetail data) {
    return data.questionTitle;
  }

  @Override
  public String provideVoteType() {
    // Type label for the vote request made by the base class.
    return "answer";
  }
}
