/*
 * Shows one question post and lets the user follow it, answer it, thank the author, comment, vote
 * on answers and pay to invite experts. Once the detail arrives in onInitDetail, it fills the
 * header, followers, answer list and invited experts from one cached postDetail. The inner
 * AnswerView pages answer rows and redraws a row in place after a vote. Child screens are started
 * for a result, and onActivityResult patches postDetail and the views rather than reloading. The
 * one-tap invite runs as an intro overlay (while its preference flag is unset), then a fee lookup,
 * an optional pay dialog, and then the signed invite request.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.CommentAbleDetailActivity;
import com.lorberen.client.app.UiBase.PostDetailBaseActivity;
import com.lorberen.client.app.bean.Answer;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.QuestionMeta;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.dialog.ConfirmPayDialog;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.CombineString;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.FeedParser;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.IntroAble;
import com.lorberen.client.app.util.MoneyUtil;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.util.Rectangle;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CommentGroupView;
import com.lorberen.client.app.widget.VoteStatusView;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 悬赏详情
 */
public class QuestionDetailActivity extends PostDetailBaseActivity<ApiData.QuestionDetail> implements View.OnClickListener, com.lorberen.client.app.dialog.ConfirmPayDialog.OnConfirmPay, IntroAble {

    /**
     * Used as the log tag when the invite button's size is reported in initExperts.
     */
    public static final String TAG = QuestionDetailActivity.class.getSimpleName();

    @BindView(R.id.container_relatives) LinearLayout containerRelatives;
    @BindView(R.id.tv_experts_name) TextView tvExpertsName;
    @BindView(R.id.tv_focused_user) TextView tvFocusedUsers;
    @BindView(R.id.btn_invite) Button btnQuicklyInvite;//一键邀请
    @BindView(R.id.tv_load_more) TextView tvLoadMore;
    @BindView(R.id.lv_answers) LinearLayout lvAnswers;
    @BindView(R.id.lv_experts) LinearLayout lvExperts;//悬赏邀请过的专家列表
    @BindView(R.id.ll_relative) LinearLayout llRelatives;
    @BindView(R.id.container_experts) LinearLayout containerExperts;
    @BindView(R.id.container_answers) LinearLayout containerAnswers;
    @BindView(R.id.btn_focus_question) ImageView btnFocusQuestion;
    @BindView(R.id.container_relative_topics) LinearLayout containerRelativeTopics;
    @BindView(R.id.sv_client) NestedScrollView svClient;

    /**
     * Replaced by detail.focusUsers in onInitDetail, then changed in place by focusQuestion;
     * initFocuses also tags this same list onto the follow button.
     */
    List<UserLite> focuses = new ArrayList<>();//关注问题的人
    /**
     * Kept so doInvite can dismiss the dialog after sending a paid invite; it stays null when the
     * fee is zero and no dialog was shown.
     */
    private ConfirmPayDialog mConfirmPayDialog;

    /**
     * Request codes for child screens started for a result; onActivityResult switches on them.
     */
    private static final int REQUEST_CODE_ADD_NEW_ANSWER = 1;
    private static final int REQUEST_INTRO = 2;
    private static final int REQUEST_APPRECIATED = 3;
    public static final int REQUEST_INVITE_ANSWER = 4;
    public static final int REQUEST_COMMENT = 5;

    /**
     * Sets the inherited postType before onCreate runs; provideOptionIntent later passes it to the
     * share intent.
     */
    public QuestionDetailActivity() {
        this.postType = PostType.QUESTION;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        // Binding must happen before initBaseView and loadData, because everything afterwards
        // reads the @BindView fields.
        ButterKnife.bind(this);
        initBaseView();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped, so none of the cases below touch the cached detail unless
        // the child screen reported RESULT_OK.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_ADD_NEW_ANSWER:
                // Builds the new answer locally from the reply screen's result instead of fetching
                // the detail again; the reply's long aid is narrowed to int.
                ApiData.Reply reply = (ApiData.Reply) data.getSerializableExtra("reply_data");
                Answer answer = new Answer();
                answer.aid = (int) reply.aid;
                answer.preview.content = reply.content;
                // A comma-separated URL string such as "a.jpg,b.jpg" becomes two pictures; an
                // empty string gives null, so setImages skips the thumbnail stub for this row.
                answer.preview.pictures = StringUtil.isEmpty(reply.imgUrls) ? null : reply.imgUrls.split(",");
                answer.answererId = ApiTools.getInstance().getMe().uid;
                answer.answererName = ApiTools.getInstance().getMe().name;
                answer.signature = "";
                // Seconds since the epoch, from the millisecond clock divided by 1000.
                answer.timeAnswer = System.currentTimeMillis() / 1000;
                answer.myself = true;
                // addNew draws the row at the end and scrolls down. Adding to postDetail.answers
                // lets reply() see that the current user has now answered.
                mAnswerView.addNew(answer);
                postDetail.answers.add(answer);
                // The reply result also carries the follower list and follow flag, so the follow
                // row is redrawn from them.
                initFocuses(reply.focusUsers, reply.focused);
                break;
            case REQUEST_INTRO:
                // The intro overlay has closed, so the invite flow goes on to the fee lookup that
                // quicklyInvite skipped.
                getInviteFee();
                break;
            case REQUEST_INVITE_ANSWER:
                // Coming back from the invite screen follows the question, as the focus button
                // does, unless it is followed already.
                if (!postDetail.meta.focused) focusQuestion();
                break;
            case REQUEST_COMMENT:
                // The comment screen returns the new total; a missing extra counts as zero.
                onCommentCountChanged(data.getIntExtra("comments_count", 0));
                break;
            case REQUEST_APPRECIATED:
                // Marks the post as thanked locally and redraws the button, with no further
                // request.
                postDetail.meta.appreciated = true;
                initAppreciateBtn(postDetail.meta);
                break;
        }
    }

    /**
     * Shared click handler. setMainPart registers this activity on each answer avatar, tagged with
     * the answerer id, so the tag is cast back to Long here.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_headimg) {
            UiCommon.viewUser(this, (Long) view.getTag(), view);
        } else if (id == R.id.tv_focused_user) {
            // Opens the id list of everyone in focuses; the two false flags are passed through
            // unchanged.
            startActivity(UserIdsActivity.newIntent(this, UiCommon.getUserIds(focuses), "这些人想知道答案", false, false));
        }
    }

    @OnClick(R.id.btn_vip)
    public void rechargeVip() {
        // Opens the article screen for a fixed article id.
        startActivity(ArticleDetailActivity.newIntent(this, 487709529L, QuestionType.ARTICLE));
    }

    @OnClick(R.id.btn_focus_question)
    public void focusQuestion() {
        Call<ApiData.FocusQuestion> call = Api.get().focusQuestion(postId);
        // The local flip lives in doToggle, which the http helper calls. The response body is not
        // read; follow state and list are changed by hand.
        http.goQuickToggle(call, new ToggleCallback() {
            @Override public void doToggle() {
                UserLite me = ApiTools.getInstance().getMe();
                postDetail.meta.focused = !postDetail.meta.focused;
                // A new follow puts the current user at the front of the list. Unfollowing uses
                // List.remove(Object), so it only drops an entry that equals() the current user
                // object.
                if (postDetail.meta.focused)
                    focuses.add(0, me);
                else
                    focuses.remove(me);
                initFocuses(focuses, postDetail.meta.focused);
            }
        });
    }

    @OnClick(R.id.btn_invite)
    public void quicklyInvite() {
        // Same view as btnQuicklyInvite, looked up so prepareIntroText and afterIntro can read its
        // label.
        Button btn = ButterKnife.findById(this, R.id.btn_invite);//permit intro
        IntroAble.Text text = prepareIntroText(btn);
        // When the intro applies, the overlay is shown and the flag stored right away. The fee
        // lookup then waits for the REQUEST_INTRO result instead of running here.
        if (text != null) {
            doIntro(text);
            afterIntro(btn);
        } else {
            getInviteFee();
        }
    }

    private void getInviteFee() {
        http.go(Api.get().getInviteFee(postId), new HttpSuccessCallback<ApiData.Fee>() {
            @Override
            public void onSuccess(Call<ApiData.Fee> call, Response<ApiData.Fee> response) {
                ApiData.Fee fee = response.body();
                // A positive fee first goes through the wallet and pay dialog; a fee of zero or
                // less sends a free invite with an empty password.
                if (fee.fee > 0) {
                    confirmPay(fee.fee);
                } else {
                    doInvite(0, "");
                }
            }
        });
    }

    /**
     * Screen rectangle of the invite button, used to place the intro overlay. initExperts fills it
     * in two steps: size from a measure callback, and position after a 100 ms delay. Until then it
     * stays all zeros.
     */
    private Rectangle inviteIntroRect = new Rectangle(0, 0, 0, 0);

    private void doIntro(IntroAble.Text text) {
        // Copied so the scroll adjustment never builds up in the stored rectangle. Example: stored
        // top 900 with the page scrolled 300 gives top 600.
        Rectangle rect = new Rectangle(inviteIntroRect);
        rect.top = rect.top - svClient.getScrollY();
        // The button's paddings go along as a second rectangle, with the intro's target label, tip
        // text and tip drawable.
        Intent intent = SimpleIntroActivity.newIntent(this, rect, new Rectangle(btnQuicklyInvite.getPaddingLeft(), btnQuicklyInvite.getPaddingTop(), btnQuicklyInvite.getPaddingRight(), btnQuicklyInvite.getPaddingBottom()), text.target, text.tip, R.drawable.tip_invite);
        startActivityForResult(intent, REQUEST_INTRO);
    }

    private void confirmPay(final float pay) {
        // The wallet summary is fetched first so the dialog can show it; confirming the dialog
        // calls back into onConfirmPay.
        http.go(Api.get().getWalletSummary(), new HttpSuccessCallback<ApiData.WalletSummary>() {
            @Override
            public void onSuccess(Call<ApiData.WalletSummary> call, Response<ApiData.WalletSummary> response) {
                mConfirmPayDialog = ConfirmPayDialog.newInstance("支付一键邀请", pay, response.body());
                mConfirmPayDialog.show(getSupportFragmentManager(), "confirm");
            }
        });
    }

    private void doInvite(float pay, String payPassword) {
        // The signature is built from the invite path for this post plus the amount. For post 42
        // and a fee of 5, it signs "/api/post/v2/invite/42" with 5.
        String signature = MoneyUtil.getPayApiSignature("/api/post/v2/invite/" + postId, pay);
        http.go(Api.get().quicklyInvite(postId, new PostBody.Pay(pay, signature, payPassword))
                , new HttpCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        // Success relabels and disables the button so the invite cannot be sent
                        // twice.
                        setQuicklyInviteStatus(true);
                        Tst.done(QuestionDetailActivity.this, "专家邀请已发送");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Codes 401 and 406 swap the server's message for a fixed one; any other
                        // error shows the server's text.
                        if (code == 401 || code == 406) {
                            msg = "服务器进水了，请联系小秘书~";
                        }
                        Tst.showShort(QuestionDetailActivity.this, msg, ToastType.WARNING);
                    }
                });
        // The dialog closes as soon as the request is queued, not when the response comes back; it
        // is null on the free path.
        if (mConfirmPayDialog != null) {
            mConfirmPayDialog.dismiss();
        }
    }

    /**
     * Once done, the label no longer starts with the one-tap-invite text, so prepareIntroText
     * stops offering the intro as well.
     */
    private void setQuicklyInviteStatus(boolean done) {
        if (done) {
            btnQuicklyInvite.setText("已发出邀请");
        } else {
            btnQuicklyInvite.setText("一键邀请");
        }
        btnQuicklyInvite.setEnabled(!done);
    }

    @Override
    public void onConfirmPay(float pay, String payPassword) {
        doInvite(pay, payPassword);
    }

    @OnClick(R.id.btn_invite_answer)
    public void invite() {
        // The experts already invited are passed along so the invite screen knows about them.
        startActivityForResult(InviteActivity.newIntent(this, postId, postDetail.experts), REQUEST_INVITE_ANSWER);
    }

    @OnClick(R.id.btn_reply)
    public void reply() {
        // A client-side duplicate check: the cached answers are compared by answerer uid with the
        // current user.
        if (!CollectionUtil.isEmpty(postDetail.answers)) {
            for (Answer answer : postDetail.answers) {
                if (answer.answererId == ApiTools.getInstance().getMe().uid) {
                    Tst.warn(this, "您已回答过该问题");
                    return;
                }
            }
        }
        BindPhoneUtil.check(getAty(), new BindPhoneUtil.ContinueListener() {
            @Override
            public void onContinue(boolean mustBind) {
                // When BindPhoneUtil reports that a phone must be bound, the reply screen is not
                // opened.
                if (mustBind) return;
                startActivityForResult(UiCommon.newIntentReply(getAty(), postId, postDetail.meta.title), REQUEST_CODE_ADD_NEW_ANSWER);
            }
        });
    }

    @OnClick(R.id.btn_appreciate)
    public void appreciateQuestion() {
        UserLite author = providePostAuthor(postDetail);
        // The author is built from the asker fields, so askers cannot thank themselves.
        if (ApiTools.getInstance().getMe().uid == author.uid) {
            Tst.warn(this, "您不能感谢自己哦~");
            return;
        }
        startActivityForResult(AppreciateActivity.newIntent(this, author, postId, false), REQUEST_APPRECIATED);
    }

    @OnClick(R.id.btn_comment)
    public void commentQuestion() {
        // onCommentCountChanged later replaces this button's click listener with one that starts
        // the comment screen for a result, so this handler only runs before the detail has loaded.
        startActivity(UiCommon.newIntentViewQuestionComment(this, postId, 0L));
    }

    private void getExperts() {
        // The id comes from the same "post_id" extra that newIntent writes.
        http.go(Api.get().getQuestionExperts(getIntent().getLongExtra("post_id", 0L)), new HttpSuccessCallback<ArrayList<InvitedUser>>() {
            @Override
            public void onSuccess(Call<ArrayList<InvitedUser>> call, Response<ArrayList<InvitedUser>> response) {
                // Cached so invite() can pass the list to the invite screen.
                postDetail.experts = response.body();
                initExperts(response.body());
            }
        });
    }

    private void initAppreciateBtn(QuestionMeta meta) {
        String text = "感谢作者";
        int iconRes = 0;
        if (meta.appreciated) {
            text = "已感谢";
            iconRes = R.drawable.btn_appreciated;
        } else {
            iconRes = R.drawable.btn_appreciate;
        }
        // The icon goes above the label; the text and icon change together with the thanked flag.
        WidgetUtil.setTextIcon(this, R.id.btn_appreciate, text, iconRes, DrawablePosition.TOP);
    }

    private void initFocuses(List<UserLite> focuses, boolean focused) {
        int imgId = focused ? R.drawable.btn_focused_question : R.drawable.btn_focus_question;
        btnFocusQuestion.setImageResource(imgId);
        // The list object itself is tagged onto the follow button.
        btnFocusQuestion.setTag(focuses);
        CombineString combine = CombineString.fromUsers(focuses);
        // When fromUsers returns null, a plain label is shown and no click listener is set. Once a
        // listener has been set, it is not removed here.
        if (combine == null) {
            tvFocusedUsers.setText("想知道答案");
        } else {
            tvFocusedUsers.setText(combine.toStringDisplay("想知道答案"));
            tvFocusedUsers.setOnClickListener(this);
        }
    }

    private void initExperts(List<InvitedUser> experts) {//有专家接单答题
        // The expert section and the related tv_vip view are hidden when no experts were invited
        // or the question already has three or more answers.
        if (CollectionUtil.isEmpty(experts) || postDetail.answers.size() > 2) {
            ButterKnife.findById(this, R.id.tv_vip).setVisibility(View.GONE);
            containerExperts.setVisibility(View.GONE);
            return;
        }
        // Old avatars are cleared so that calling this again does not duplicate them.
        lvExperts.removeAllViews();
        // One LayoutParams object serves every avatar: a 32dp square with a 16dp right margin.
        LinearLayout.LayoutParams paramsAvatar = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 32), DensityUtils.dp2px(this, 32));
        paramsAvatar.setMargins(0, 0, DensityUtils.dp2px(this, 16), 0);
        for (InvitedUser expert : experts) {
            SimpleDraweeView sdv = FrescoUtil.newCircleImageView(this);
            sdv.setLayoutParams(paramsAvatar);
            lvExperts.addView(sdv);
            FrescoUtil.setAvatarImage(sdv, expert.uid);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("找到");
        // Names are added until the builder passes 16 chars. With names "Alice" and "Bob", it
        // reaches "找到Alice、Bob、", so the last separator stays in front of the suffix.
        for (int i = 0; i < experts.size(); i++) {
            sb.append(experts.get(i).name);
            if (sb.length() > 16) break;
            sb.append("、");
        }
        sb.append("等相关专家");
        tvExpertsName.setText(sb);

        // The size arrives asynchronously once the button is measured.
        WidgetUtil.getViewSize(btnQuicklyInvite, new WidgetUtil.OnMeasureListener() {
            @Override
            public void OnMeasured(int width, int height) {
                L.d(TAG, "OnMeasured width=" + width + " height=" + height);
                inviteIntroRect.width = width;
                inviteIntroRect.height = height;
            }
        });
        // The position is read after 100 ms so layout has placed the button; subtracting the
        // status bar height makes the top relative to the area below it.
        postDelay(new Runnable() {
            @Override
            public void run() {
                int[] attrs = ScreenTool.getScreenPos(btnQuicklyInvite);
                inviteIntroRect.left = attrs[0];
                inviteIntroRect.top = attrs[1] - ScreenTool.getStatusBarHeight(QuestionDetailActivity.this);
            }
        }, 100);
    }

    /**
     * Only "post_id" is set; getExperts reads it, and so can the base class through its postId.
     */
    public static Intent newIntent(Context context, long questionId) {
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra("post_id", questionId);
        return intent;
    }

    @Override
    public Text prepareIntroText(View clickedView) {
        // The intro is only offered for a Button whose label starts with the one-tap-invite text,
        // and only while the "intro_invite_shown" preference is false.
        if (clickedView instanceof Button) {
            String text = ((TextView) clickedView).getText().toString();
            if (text.startsWith("一键邀请") && !(boolean) SPUtils.getInstance().get("intro_invite_shown", false)) {
                return new Text("一键邀请", "");
            }
        }
        return null;
    }

    @Override
    public void afterIntro(View clickedView) {
        if (clickedView instanceof Button) {
            String text = ((TextView) clickedView).getText().toString();
            // Uses the same test as prepareIntroText, so the flag is written once and later taps
            // go straight to the fee lookup.
            if (text.startsWith("一键邀请") && !(boolean) SPUtils.getInstance().get("intro_invite_shown", false)) {
                SPUtils.getInstance().put("intro_invite_shown", true);
            }
        }
    }

    private void setDivideLine(final Answer item, ViewGroup rl) {
        // The divider shows only when the answer has both votes and comments; if either list is
        // empty, it is hidden.
        if (CollectionUtil.isEmpty(item.votes) || CollectionUtil.isEmpty(item.comments)) {
            WidgetUtil.showWidget(rl, R.id.divide_line, View.GONE);
        } else {
            WidgetUtil.showWidget(rl, R.id.divide_line, View.VISIBLE);
        }
        // Tapping anywhere on the row opens the full answer, keyed by aid.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(UiCommon.newIntentViewAnswer(QuestionDetailActivity.this, item.aid));
            }
        });
    }

    @Override
    public void onInitDetail(ApiData.QuestionDetail detail) {
        // A positive isArticle means the post is shown as an article. This screen closes and picks
        // QuestionType by ordinal, so the value must be a valid index or values()[] throws.
        if (detail.meta.isArticle > 0) {//转为文章
            finish();
            startActivity(ArticleDetailActivity.newIntent(this, postId, QuestionType.values()[detail.meta.isArticle]));
            return;
        }
        // Shares the detail's follower list; focusQuestion changes it in place afterwards.
        focuses = detail.focusUsers;
        initMeta(detail.meta);
        initWebView(detail.meta.detail);
        initTopics(detail.topics, containerRelativeTopics);
        initFocuses(focuses, detail.meta.focused);
        initAppreciateBtn(detail.meta);
        initRelatives(this, llRelatives);
        setQuicklyInviteStatus(detail.meta.invited);
        // A fresh AnswerView is made for each detail, so its paging state starts over.
        mAnswerView = new AnswerView(detail.answers);
        mAnswerView.loadData();
        onCommentCountChanged(detail.comments.size());
        // The experts come from a separate request, and initExperts reads postDetail.answers when
        // it runs.
        getExperts();
    }

    private void onCommentCountChanged(int count) {
        // Swaps the @OnClick handler for one that starts the comment screen for a result, so
        // REQUEST_COMMENT can bring back the updated count.
        TextView btn = ButterKnife.findById(this, R.id.btn_comment);
        CommentAbleDetailActivity.setCommentButtonText(btn, count);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivityForResult(UiCommon.newIntentViewQuestionComment(getAty(), postId, 0L), REQUEST_COMMENT);
            }
        });
    }

    private AnswerView mAnswerView;

    /**
     * Keeps the answer list and paging state, builds one row per answer, and holds every per-row
     * handler: images, votes, signed names and comments.
     */
    private class AnswerView implements View.OnClickListener {

        public static final int PAGE_SIZE = 20;
        private List<Answer> answers;
        /**
         * Number of pages drawn so far; loadData sets it to 1, and each load-more tap adds one.
         */
        private int pageCount;

        public AnswerView(List<Answer> answers) {
            this.answers = answers;
        }

        /**
         * The new row goes at the end whatever page is showing. The layout is requested before
         * scrolling so the scroll can reach the added row.
         */
        public void addNew(Answer answer) {
            answers.add(answer);
            containerAnswers.setVisibility(View.VISIBLE);
            WidgetUtil.tvSetText(QuestionDetailActivity.this, R.id.tv_count_answer, answers.size() + "个回答");
            addRow(answer);
            svClient.requestLayout();
            WidgetUtil.scrollToBottom(svClient);
        }

        public void loadData() {
            // The load-more text only appears when there are more than PAGE_SIZE answers.
            tvLoadMore.setVisibility(answers.size() > PAGE_SIZE ? View.VISIBLE : View.GONE);
            if (CollectionUtil.isEmpty(answers)) {
                containerAnswers.setVisibility(View.GONE);
                return;
            }
            lvAnswers.removeAllViews();
            WidgetUtil.tvSetText(QuestionDetailActivity.this, R.id.tv_count_answer, answers.size() + "条回答");
            // Only the first page is drawn here. The rest is drawn by load-more taps.
            for (int i = 0; i < Math.min(answers.size(), PAGE_SIZE); i++) {
                addRow(answers.get(i));
            }
            this.pageCount = 1;
            tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With 45 answers, the first tap draws rows 20–39 and pageCount becomes 2; 40
                    // < 45, so the text stays. The second tap draws rows 40–44; 60 ≥ 45, so it
                    // hides.
                    int start = pageCount * PAGE_SIZE;
                    for (int i = start; i < Math.min(answers.size(), start + PAGE_SIZE); i++) {
                        addRow(answers.get(i));
                    }
                    pageCount++;
                    view.setVisibility(pageCount * PAGE_SIZE < answers.size() ? View.VISIBLE : View.GONE);
                }
            });
        }

        private void addRow(Answer item) {
            // Inflated without attaching, then added at the end. The row is tagged with its Answer
            // so onVote can find it again through findViewWithTag.
            final ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.row_detail_answer, lvAnswers, false);
            row.setTag(item);
            setMainPart(item, row);
            setImages(row, item.preview.pictures);
            setSignNames(item, row);
            setVoteStatus(item, row);
            setComments(row, item.comments, item.aid);
            setDivideLine(item, row);
            lvAnswers.addView(row);
        }

        /**
         * IMAGE_MARGIN is in dp. The maximum width is the screen width minus twice the horizontal
         * margin, and the maximum height is 300dp in pixels.
         */
        private final int IMAGE_MARGIN = 3;
        private final int IMAGE_MAX_WIDTH = ScreenTool.getScreenWidth(QuestionDetailActivity.this)
                - DimensUtil.get(QuestionDetailActivity.this, R.dimen.margin_h) * 2;
        private final int IMAGE_MAX_HEIGHT = DensityUtils.dp2px(QuestionDetailActivity.this, 300);

        private void setSignNames(Answer item, ViewGroup row) {
            // When fromUsers finds no names to combine, the "liked by" line is hidden.
            CombineString combine = CombineString.fromUsers(item.votes);
            if (combine == null) {
                WidgetUtil.showWidget(row, R.id.tv_sign, View.GONE);
            } else {
                WidgetUtil.showWidget(row, R.id.tv_sign, View.VISIBLE);
                WidgetUtil.tvSetText(row, R.id.tv_sign, combine.toStringDisplay("已赞"));
            }
        }

        private void setVoteStatus(final Answer item, ViewGroup row) {
            // The number shown is upvotes minus downvotes; myVote is turned into the status the
            // widget draws.
            int count = item.countUp - item.countDown;
            final VoteStatus status = FeedParser.voteIntToStatus(item.myVote);
            VoteStatusView customView = ButterKnife.findById(row, R.id.btn_vote);
            customView.setData(count, status);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // status is captured when the listener is set. onVote calls setVoteStatus
                    // again after a vote, which installs a listener with the new status.
                    String action = status.getZanAction();
                    // The switch only has a default branch, so any click on the vote view sends a
                    // vote.
                    switch (view.getId()) {
                        default:
                            mAnswerView.onVote(action, item);
                            break;
                    }
                }
            });
        }

        private void setMainPart(Answer item, ViewGroup row) {
            final SimpleDraweeView avatar = (SimpleDraweeView) row.findViewById(R.id.iv_headimg);
            FrescoUtil.setAvatarImage(avatar, item.answererId);
            WidgetUtil.setOnClickListener(row, R.id.iv_headimg, QuestionDetailActivity.this, item.answererId);
            WidgetUtil.tvSetText(row, R.id.tv_uname, UiCommon.getUserNameSpan(item.answererId, item.answererName));
            WidgetUtil.tvSetText(row, R.id.tv_signature, ApiTools.getSignature(item.signature));
            // Time and location are joined with four spaces.
            String timeLocation = StringUtil.tsToHuman(item.timeAnswer) + "    " + item.location;
            WidgetUtil.tvSetText(row, R.id.tv_time_location, timeLocation);
            WidgetUtil.tvSetTextOrGone(row, R.id.tv_content, item.preview.content);
        }

        private void setImages(ViewGroup row, String[] pictures) {
            // The stub is inflated only for rows that have pictures; each row is freshly inflated,
            // so each stub is inflated at most once.
            if (CollectionUtil.isEmpty(pictures)) {
                return;
            }
            ViewStub vs = ButterKnife.findById(row, R.id.vs_thumbnails);
            vs.inflate();
            LinearLayout ll = ButterKnife.findById(row, R.id.container_images);
            final int[] idDrawees = {R.id.drawee0, R.id.drawee1, R.id.drawee2};
            // At most three thumbnails are drawn, and the unused drawees stay hidden.
            int imgCount = Math.min(pictures.length, 3);
            for (int id : idDrawees) {
                WidgetUtil.showWidget(ll, id, View.GONE);
            }
            // With a maximum width of 1000px, 3dp = 9px and three images, each is (1000-18)/3 =
            // 327px square. One image is 1000 wide and 700 high, and a video thumbnail becomes 700
            // square.
            int width = (IMAGE_MAX_WIDTH - (imgCount - 1) * DensityUtils.dp2px(QuestionDetailActivity.this, IMAGE_MARGIN)) / imgCount;
            int height = width;
            if (imgCount == 1) {
                float f = 0.3f;
                height = (int) (width - width * f);
                if (!StringUtil.isEmpty(Qiniu.getVideoUuidFromUrl(pictures[0]))) {
                    width = height;//播放按钮要占缩略图的1/3
                }
            }
            for (int i = 0; i < imgCount; i++) {
                final SimpleDraweeView drawee = ButterKnife.findById(row, idDrawees[i]);
                String url = pictures[i];
                final boolean isVideo = Qiniu.getVideoUuidFromUrl(url) != null;
                drawee.setVisibility(View.VISIBLE);
                // Every drawee is tagged with the whole array; onClick picks the picture by the
                // drawee's index in its parent.
                drawee.setTag(pictures);
                drawee.setOnClickListener(this);
                WidgetUtil.resize(drawee, width, height);
                // A single still image is resized again once it loads. If IMAGE_MAX_HEIGHT is 900,
                // a 400x800 image (aspect 0.5) first works out to 2000 high, so it is capped at
                // 900 high and 450 wide.
                if (imgCount == 1 && !isVideo) {
                    FrescoUtil.setImageUrlFitScreen(drawee, url, 0, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo info, @Nullable Animatable animatable) {
                            super.onFinalImageSet(id, info, animatable);
                            if (info == null) return;
                            float aspect = ((float) info.getWidth()) / info.getHeight();//宽/高
                            float newWidth = IMAGE_MAX_WIDTH;//先尝试用最大宽度设置图片大小
                            float newHeight = newWidth / aspect;
                            if (newHeight > IMAGE_MAX_HEIGHT) {//算出的高度太大，用最大高度反算宽度
                                newHeight = IMAGE_MAX_HEIGHT;
                                newWidth = newHeight * aspect;
                            }
                            WidgetUtil.resize(drawee, (int) newWidth, (int) newHeight);
                        }
                    });
                } else {
                    FrescoUtil.setImageUrlFitScreen(drawee, url);
                }
                // Videos get a play overlay sized to a third of the thumbnail height; stills get
                // no overlay resource.
                FrescoUtil.setOverlay(QuestionDetailActivity.this, drawee, isVideo ? R.drawable.video_play : 0, height / 3);
            }
        }

        private void setComments(ViewGroup row, final ArrayList<Comment> comments, final long aid) {
            if (CollectionUtil.isEmpty(comments)) {
                WidgetUtil.showWidget(row, R.id.cg_comment, View.GONE);
                return;
            }
            CommentGroupView cgv = (CommentGroupView) row.findViewById(R.id.cg_comment);
            cgv.setVisibility(View.VISIBLE);
            cgv.setItemClickListener(new CommentGroupView.OnItemClickListener() {
                @Override
                public void onItemClick(CommentGroupView group, View view, CommentGroupView.CommentDisplay display) {
                    // Tapping a comment opens the comment screen at that comment's cid; a tap with
                    // no comment display passes 0.
                    startActivity(PostCommentsActivity.newIntent(getAty(), PostType.ANSWER, aid, display == null ? 0L : display.cid, comments));
                }
            });
            // All comments are handed over, with their count as the second argument.
            cgv.setComments(comments, comments.size());
        }

        /**
         * A linear search over this view's answers; returns null when no aid matches.
         */
        private Answer getItemByAid(long aid) {
            for (Answer item : answers) {
                if (item.aid == aid) {
                    return item;
                }
            }
            return null;
        }

        private void onVote(final String zanOrCai, final Answer item) {
            // A null item returns before any request is sent.
            if (item == null) return;
            http.go(Api.get().vote("answer", item.aid, new PostBody.Vote(zanOrCai))
                    , new HttpSuccessCallback<ApiData.Vote>() {
                        @Override
                        public void onSuccess(Call<ApiData.Vote> call, Response<ApiData.Vote> response) {
                            ApiData.Vote vote = response.body();
                            // The row is found by its Answer tag. The counts and my vote are
                            // copied from the response, and then the vote widget, divider and
                            // signed names are redrawn.
                            ViewGroup row = (ViewGroup) lvAnswers.findViewWithTag(item);
                            item.countUp = vote.countUp;
                            item.countDown = vote.countDown;
                            item.myVote = vote.myVote;
                            UserLite me = ApiTools.getInstance().getMe();
                            // A myVote of 1 puts the current user at the front of the voter list.
                            // Any other value removes an entry that equals() the current user.
                            if (vote.myVote == 1) {
                                item.votes.add(0, me);
                            } else {
                                item.votes.remove(me);
                            }
                            setVoteStatus(item, row);
                            setDivideLine(item, row);
                            setSignNames(item, row);
                            // Passes the response's reward fields on for a delayed reward display.
                            UiCommon.showRewardByDelay(getAty(), vote.adCompany, vote.luckyAmount);
                        }
                    });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.drawee0:
                case R.id.drawee1:
                case R.id.drawee2:
                    final String[] pictures = (String[]) view.getTag();
                    // The index within the parent is used as the picture index, so it only matches
                    // while drawee0, 1 and 2 are the first children of the container, in that
                    // order.
                    int position = ((ViewGroup) view.getParent()).indexOfChild(view);
                    startActivityWithAnim(PhotoGalleryActivity.newIntent(QuestionDetailActivity.this, pictures, position), view, pictures[position]);
                    break;
            }
        }
    }

    @Override
    public Intent provideOptionIntent(ApiData.QuestionDetail detail) {
        // The share intent also carries whether the current user asked the question, and the
        // current recommend status.
        return UiCommon.newIntentSharePostWithAction(this,
                postId, detail.meta.title, detail.meta.detail, ApiTools.getQuestionH5Url(postId),
                postType, detail.meta.askerId == ApiTools.getInstance().getMe().uid, detail.recommendStatus);
    }

    @Override
    public UserLite providePostAuthor(ApiData.QuestionDetail detail) {
        // The author of a question is its asker.
        return new UserLite(detail.meta.askerId, detail.meta.askerName);
    }

    @Override
    public Call<ApiData.QuestionDetail> provideApiGetDetail(long questionId) {
        return Api.get().getQuestionDetail(questionId);
    }

    @Override
    public Call<String> provideApiRemovePost(long postId) {
        return Api.get().removeQuestion(postId);
    }

    @Override
    public String provideContentTitle(ApiData.QuestionDetail detail) {
        return detail.meta.title;
    }

    @Override
    protected void afterToggleRecommendPost(boolean isRecommend) {
        // Recommended stores 1 and not recommended stores -1, so provideOptionIntent passes the
        // new state on the next share.
        if (isRecommend)
            postDetail.recommendStatus = 1;
        else
            postDetail.recommendStatus = -1;
    }
}
