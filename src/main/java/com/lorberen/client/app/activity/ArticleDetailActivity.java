/*
 * Shows the detail page of an article post: its web content, topics, votes, appreciations
 * (thanks), related posts, comments and bottom vote and favour buttons. The base class loads the
 * detail through provideApiGetDetail and then calls onInitDetail with the result, which fills the
 * views in a fixed order. If the loaded post is not an article, the activity closes and opens the
 * question page. Thanking the author opens AppreciateActivity for a result, and a successful
 * result adds the current user to the shared postDetail.appreciates list. Favouring toggles focus
 * state on postDetail.meta.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.VoteCommentAbleDetailActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.QuestionMeta;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.Tst;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;

public class ArticleDetailActivity extends VoteCommentAbleDetailActivity<ApiData.QuestionDetail> {
    /**
     * Request code for AppreciateActivity. onActivityResult matches on it.
     */
    private static final int REQUEST_APPRECIATED = 1;
    /**
     * The extra carries QuestionType.ordinal(), written by newIntent and read back in onCreate.
     */
    public static final String EXTRA_QUESTION_TYPE = "question_type";

	@BindView(R.id.container_relative_topics)
	LinearLayout containerRelativeTopics;
	@BindView(R.id.container_detail_appreciates)
	LinearLayout containerDetailAppreciates;
	@BindView(R.id.btn_appreciate)
	ImageView btnAppreciate;
	@BindView(R.id.container_relatives)
	LinearLayout containerRelatives;
	@BindView(R.id.ll_relative)
	LinearLayout llRelatives;

    /**
     * Articles are the default. onCreate may switch postType to FARM before any data is loaded.
     */
    public ArticleDetailActivity() {
        postType = PostType.ARTICLE;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		ButterKnife.bind(this);

        // A missing extra defaults to 0, which selects QuestionType.values()[0]. An ordinal
        // outside the enum's range throws here.
        QuestionType questionType = QuestionType.values()[getIntent().getIntExtra(EXTRA_QUESTION_TYPE, 0)];
        if (questionType == QuestionType.FARM) {
            postType = PostType.FARM;
        }

		// The base views are set up before loadData, which leads to onInitDetail filling them.
		initBaseView();
		loadData();
	}

	private void initBottomButtons(QuestionMeta meta) {
		// 赞同
		initVoteButton(meta.countUp, meta.countDown, meta.myVote);
		// 收藏
		initFavorButton(meta);
	}

	private void initFavorButton(QuestionMeta meta) {
		int icon = R.drawable.btn_favor;
		// Example: focused with countFocus 0 gives the filled icon and the label "收藏". With
		// countFocus 5 the label is "5".
		if (meta.focused) { // 已收藏
			icon = R.drawable.btn_favored;
		}
		WidgetUtil.setTextIcon(this, R.id.btn_favor,
                meta.countFocus > 0 ? String.valueOf(meta.countFocus) : "收藏", icon,
				DrawablePosition.TOP);
	}

	private void initAppreciates(List<ApiData.UserAppreciate> appreciateList, boolean appreciated) {
		// 显示的图标不同
        btnAppreciate.setImageResource(appreciated ? R.drawable.btn_appreciated_big : R.drawable.btn_appreciate_big);

		// 过滤金额为 0 元的感谢
		ListIterator<ApiData.UserAppreciate> iterator = appreciateList.listIterator();
		// Removes the entries in place, so the caller's list (detail.appreciates) loses its zero
		// or negative amounts too.
		while (iterator.hasNext()) {
			if (iterator.next().amount <= 0) {
				iterator.remove();
			}
		}

		// 按照感谢时间倒序排列
		Collections.sort(appreciateList, new Comparator<ApiData.UserAppreciate>() {
			@Override
			public int compare(ApiData.UserAppreciate o1, ApiData.UserAppreciate o2) {
				// Returns a positive value when o2 is later. Example: o1.time 100 and o2.time 200
				// give 100, so o2 comes first and the newest thank-you leads.
				return (int) (o2.time - o1.time);
			}
		});

		// Adds one item_appreciates row per remaining entry to containerDetailAppreciates, and
		// each row is filled by setAppreciateItemData.
		DynLayout.addViews(containerDetailAppreciates, R.layout.item_appreciates, appreciateList, null, new DynLayout.ItemDataSetter<ApiData.UserAppreciate>() {
			@Override
			protected void onSetData(int i, View view, ApiData.UserAppreciate userAppreciate) {
				setAppreciateItemData(view, userAppreciate);
			}
		});
	}

	@OnClick(R.id.btn_appreciate)
	public void appreciateAuth() { // 感谢作者
		UserLite user = providePostAuthor(postDetail);
        // Compares uids so that users cannot thank their own post. The toast is shown and no
        // screen is opened.
        if (ApiTools.getInstance().getMe().uid == user.uid) {
            Tst.showLong(this, "您不能感谢自己哦~", ToastType.WARNING);
            return;
        }

		Intent intent = AppreciateActivity.newIntent(this, user, postId, false);
		startActivityForResult(intent, REQUEST_APPRECIATED);
	}

	@OnClick(R.id.btn_favor)
	public void favorArticle() {
        Stat.getInstance().record(StatEvent.mainpage_collect);

		Call<ApiData.FocusQuestion> call = Api.get().focusQuestion(postId);
		// doToggle updates local state only. Example: focused false with countFocus 3 becomes true
		// and 4, and toggling again restores false and 3.
		http.goQuickToggle(call, new ToggleCallback() {
			@Override
			public void doToggle() {
                postDetail.meta.focused = !postDetail.meta.focused;
                if (postDetail.meta.focused) {
                    postDetail.meta.countFocus += 1;
                } else {
                    postDetail.meta.countFocus -= 1;
                }
				initFavorButton(postDetail.meta);
			}
		});
	}

	/**
	 * The id goes under "post_id", the key the base class reads.
	 */
	public static Intent newIntent(Context context, long postId, QuestionType questionType) {
		final Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra("post_id", postId);
		intent.putExtra(EXTRA_QUESTION_TYPE, questionType.ordinal());
		return intent;
	}

	/**
	 * The icon changes at once. The new avatar row is added 800 ms later, at index 0 of both the
	 * list and the container, so it matches the newest-first order.
	 */
	public void onAppreciated(final float amount) {
        postDetail.meta.appreciated = true;
		btnAppreciate.setImageResource(R.drawable.btn_appreciated_big);

		postDelay(new Runnable() {
			@Override
			public void run() {
				// 在显示头部新增一个头像，刷新本地数据
                UserLite user = ApiTools.getInstance().getMe();
				ApiData.UserAppreciate userTip = new ApiData.UserAppreciate(user, amount);
				postDetail.appreciates.add(0, userTip);
				DynLayout.addView(containerDetailAppreciates, R.layout.item_appreciates, userTip, null, new DynLayout.ItemDataSetter<ApiData.UserAppreciate>() {
					@Override
					protected void onSetData(int i, View view, ApiData.UserAppreciate userAppreciate) {
						setAppreciateItemData(view, userAppreciate);
					}
				}, 0);
			}
		}, 800);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_APPRECIATED:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// If the result lacks the amount, 0f is used, yet the user is still added
						// as an appreciation.
						float amount = data.getFloatExtra("result_amount", 0f);
						onAppreciated(amount);
						break;
				}
				break;
		}
	}

	@Override
	public void onInitDetail(ApiData.QuestionDetail detail) {
        // A post that is not an article is reopened as a question. finish() and return skip all of
        // the setup below.
        if (detail.meta.isArticle == 0) {
            finish();
            startActivity(QuestionDetailActivity.newIntent(this, postId));
            return;
        }

		// The WebView receives meta.detail as its content. Topics, votes, appreciations,
		// relatives, buttons and comments follow in that order.
		initMeta(detail.meta);
		initWebView(detail.meta.detail);
		initTopics(detail.topics, containerRelativeTopics);
		setVotes(detail.votes);
		initAppreciates(detail.appreciates, detail.meta.appreciated);
		initRelatives(this, llRelatives);
		initBottomButtons(detail.meta);
        setComments(detail.comments);
	}

	@Override
	public Intent provideOptionIntent(ApiData.QuestionDetail detail) {
        // The last flags tell the share screen whether the current user is the author (askerId
        // equals my uid) and pass the current recommend status.
        return UiCommon.newIntentSharePostWithAction(this, postId, detail.meta.title, detail.meta.detail,
                ApiTools.getArticleH5Url(postId), postType, detail.meta.askerId == ApiTools.getInstance().getMe().uid, detail.recommendStatus);
	}

	@Override
	public UserLite providePostAuthor(ApiData.QuestionDetail detail) {
		// The asker of the question record is treated as the article's author. appreciateAuth uses
		// this for the self-check.
		return new UserLite(detail.meta.askerId, detail.meta.askerName);
	}

	@Override
	public Call<ApiData.QuestionDetail> provideApiGetDetail(long postId) {
		return Api.get().getQuestionDetail(postId);
	}

	@Override
	public Call<String> provideApiRemovePost(long postId) {
		return Api.get().removeQuestion(postId);
	}

	@Override
	public String provideVoteType() {
		// Articles are voted on as the "question" type, since both are loaded through the question
		// API.
		return "question";
	}

	@Override
	public String provideContentTitle(ApiData.QuestionDetail detail) {
		return detail.meta.title;
	}

	@Override
	protected void afterToggleRecommendPost(boolean result) {
		// Records the toggle outcome as 1 for true and -1 for false, and the next share intent
		// passes it on.
		if (result) {
			postDetail.recommendStatus = 1;
		} else {
			postDetail.recommendStatus = -1;
		}
	}
}
