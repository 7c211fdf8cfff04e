/*
 * Base for post detail screens that show a comment list and a bottom bar that can be swapped for a
 * comment input area. The input area's visibility is the state flag: enterInputState hides the
 * bar, shows the input, opens the keyboard and scrolls the target comment into view, and
 * exitInputState undoes all of that and clears the reply target. A scroll of svClient or a loss of
 * focus on etContent ends the input state, except during the short window after enterInputState's
 * own scroll. Sending converts @-mentions to HTML, posts the comment, then appends a locally built
 * copy to the CommentsInDetailFragment and scrolls to it. Subclasses must host a fragment with id
 * comments_fragment and call setComments once data is loaded.
 */
package com.lorberen.client.app.UiBase;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.fragment.CommentsInDetailFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.EmbedView;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public abstract class CommentAbleDetailActivity<T> extends PostDetailBaseActivity<T> {
	public static final String TAG = "CommentAbleDetailActivity";
	/**
	 * Milliseconds the scroll guard stays lowered after enterInputState starts its programmatic
	 * scroll.
	 */
	public static final int TIME_WAIT_SCROLL_FINISH = 500;

	private ViewGroup bottomBar;
	protected NestedScrollView svClient;

	private ViewGroup containerInputArea;
	private TextView btnSend;
	private EditText etContent;

	/**
	 * 0 means a plain comment and a positive value is the cid being replied to; it is set by
	 * onReplyComment and reset only in exitInputState.
	 */
	private long replyCid = 0; // if send to reply a comment
	/**
	 * Filled by UiCommon.showAtUserToEditText when a user is picked, and read by
	 * replaceAtUserNameToHtml when the comment is sent.
	 */
	private Map<String, UserLite> atUsers = new HashMap<>();
	/**
	 * While false, scroll events leave the input area open; enterInputState lowers it around its
	 * own scroll.
	 */
	private boolean exitInputStateWhenScroll = true;

	public static final int REQUEST_SELECT_AT_USER = 10001;

	@Override
	protected void initBaseView() {
		super.initBaseView();

		svClient = ButterKnife.findById(this, R.id.sv_client);
		svClient.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Keeps the superclass's scroll handling before adding the close-on-scroll
				// behaviour.
				CommentAbleDetailActivity.super.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);

				if (exitInputStateWhenScroll) {
					exitInputState();
				}
			}
		});

		bottomBar = (ViewGroup) findViewById(R.id.container_bottom_bar);
		containerInputArea = (ViewGroup) findViewById(R.id.container_input_area);

		etContent = ButterKnife.findById(containerInputArea, R.id.etContent);
		btnSend = ButterKnife.findById(containerInputArea, R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSend();
			}
		});

		etContent.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etContent,
				new WidgetUtil.EditorTextChangedListener() {
					@Override
					public void onEditorTextChanged(EditText editText) {
						// Send is enabled only while the text is non-empty, so clearing the text
						// after a send disables it again.
						btnSend.setEnabled(editText.getText().length() > 0);
					}
				}));
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Refreshed on every focus change so the hint matches the current replyCid.
				setInputHint();

				if (hasFocus) {
					// On gaining focus the phone-binding check runs; when it reports that binding is
					// required, the keyboard closes and focus is cleared again.
					BindPhoneUtil.check(getAty(), new BindPhoneUtil.ContinueListener() {
						@Override
						public void onContinue(boolean mustBind) {
							if (mustBind) {
								// 清除焦点前，必须先关闭键盘
								KeyboardUtils.closeKeyboard(etContent,getAty());
								etContent.clearFocus();
							}
						}
					});
				} else {
					// Losing focus ends the whole input state, which also drops the reply target.
					exitInputState();
				}
			}
		});

		// Replaces any existing filters with the single @ filter; its request code is the one
		// onActivityResult matches.
		etContent.setFilters(new InputFilter[]{new UiCommon.AtCharInputFilter(this, REQUEST_SELECT_AT_USER)});

		// Starts hidden, so the first enterInputState call is not skipped by its visibility check.
		showInputArea(false);
	}

	/**
	 * Looked up by id on every call instead of being cached.
	 */
	private CommentsInDetailFragment getCommentsFrg() {
		return (CommentsInDetailFragment) getSupportFragmentManager().findFragmentById(R.id.comments_fragment);
	}

	protected final void setComments(List<Comment> comments) {
		// The fragment gets the post id and the post type's comment path so it can load and act on
		// comments itself.
		getCommentsFrg().setData(postId, postType.commentUrlPath, comments);
		onCommentCountChanged(comments.size());
	}

	/**
	 * For example, a reply to a comment whose name is "x" gives the hint "回复x:"; otherwise it
	 * falls back to the plain prompt.
	 */
	private void setInputHint() {
		String replyUserName = getReplyUserName();
		if (StringUtil.isEmpty(replyUserName)) {
			etContent.setHint("说点什么吧");
		} else {
			etContent.setHint("回复" + replyUserName + ":");
		}
	}

	/**
	 * @return maybe null
	 */
	private String getReplyUserName() {
		// Also returns "" when replyCid is not among the loaded comments, so the hint then falls
		// back to the plain prompt.
		if (replyCid <= 0) {
			return "";
		}
		String replyUserName = "";
		for (Comment comment : getCommentsFrg().getComments()) {
			if (comment.cid == replyCid) {
				replyUserName = comment.name;
				break;
			}
		}
		return replyUserName;
	}

	/**
	 * show input editText
	 */
	protected final void showInputArea(boolean show) {
		containerInputArea.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Any other request code, or a missing result intent, is ignored.
		if (requestCode == REQUEST_SELECT_AT_USER && null != data) {
			// 选中好友@
			UserLite user = (UserLite) data.getSerializableExtra("at_user");
			UiCommon.showAtUserToEditText(etContent, user, atUsers);
		}
	}

	private void onClickSend() {
		// replace html of @, get content [With html Tag]
		final JSONArray atUids = new JSONArray();
		final String contentHtml = StringUtil.replaceAtUserNameToHtml(etContent.getText().toString(),
				atUsers, atUids, true);

		PostBody.NewComment bodyObj = new PostBody.NewComment(contentHtml, atUids);

		// The waiting state is removed in both onSuccess and onError.
		EmbedView.attachWaiting(btnSend);
		// Snapshot taken because exitInputState can reset replyCid before the response arrives,
		// and the local comment must keep the target the request used.
		final long sentReplyCid = replyCid;
		http.go(Api.get().newComment(postType.commentUrlPath, postId, sentReplyCid, bodyObj), new HttpCallback<ApiData.NewComment>() {

			@Override
			public void onSuccess(Call<ApiData.NewComment> call, Response<ApiData.NewComment> response) {
				Stat.getInstance().record(StatEvent.mainpage_comment);
				final ApiData.NewComment newComment = response.body();

				// add to comment list and refresh the list
				Comment comment = new Comment();
				comment.cid = newComment.cid;
				comment.replyCid = sentReplyCid;
				comment.time = newComment.time;
				comment.location = newComment.location;
				comment.content = contentHtml;
				comment.uid = ApiTools.getInstance().getMe().uid;
				comment.name = ApiTools.getInstance().getMe().name;

				getCommentsFrg().getComments().add(comment);

				// The count is updated and the adapter is notified at the last index, which is
				// where the comment was just appended.
				getCommentsFrg().updateCount();
				getCommentsFrg().getRvAdapter().notifyItemInserted(getCommentsFrg().getComments().size() - 1);

				etContent.setText("");
				EmbedView.detach(btnSend);
				// Resets replyCid; the new comment above keeps the target it was sent with.
				exitInputState();

				// let the new comment display on the top of the input editText
				postDelay(new Runnable() {
					@Override
					public void run() {
						getCommentsFrg().scrollToCommentAsBottom(svClient, newComment.cid);
					}
				}, 400);
			}

			@Override
			public void onError(int stateCode, String message) {
				EmbedView.detach(btnSend);
				Tst.warn(getAty(), message);
			}
		});
	}

	/**
	 * 通常评论时，点击底部按钮，清 replyCid，进入即可
	 */
	protected final void enterInputState() {
		// Already in input state, so a second call does nothing and does not scroll again.
		if (containerInputArea.getVisibility() == View.VISIBLE) {
			return;
		}

		L.d(TAG, "enterInputState");

		bottomBar.setVisibility(View.GONE);
		showInputArea(true);

		KeyboardUtils.openKeyboard(etContent, this);
        etContent.requestFocus();

		// 向上滚动，使评论框，正好在下方
		postDelay(new Runnable() {
			@Override
			public void run() {
				// Lowered before scrolling so the scroll events this causes do not call
				// exitInputState; it is raised again TIME_WAIT_SCROLL_FINISH (500 ms) later.
				exitInputStateWhenScroll = false;
				getCommentsFrg().scrollToCommentAsTop(svClient, replyCid);
				postDelay(new Runnable() {
					@Override
					public void run() {
						exitInputStateWhenScroll = true;
					}
				}, TIME_WAIT_SCROLL_FINISH);
			}
		}, 400);
	}

    /**
     * 执行输入状态所有需要退出时的操作的地方，
     * 其他地方不需要处理
     */
    public final void exitInputState() {
        // Only runs when the input is visible, so repeated calls from scroll and focus listeners
        // are harmless.
        if (containerInputArea.getVisibility() != View.VISIBLE) {
            return;
        }
        L.d(TAG, "exitInputState");

        replyCid = 0;

        bottomBar.setVisibility(View.VISIBLE);
        showInputArea(false);

        KeyboardUtils.closeKeyboard(etContent, this);
        etContent.clearFocus();
    }

    public void onReplyComment(Comment comment) {
        // Set before entering, because requestFocus in enterInputState triggers setInputHint,
        // which reads replyCid.
        replyCid = comment.cid;
        enterInputState();
    }

    public static void setCommentButtonText(TextView btnComment, int count) {
        // For example, 3 gives "评论 3", while 0 or a negative count gives "评论".
        btnComment.setText(count > 0 ? "评论 " + count : "评论");
    }

    public void onCommentCountChanged(int count) {
        final TextView btnComment = ButterKnife.findById(this, R.id.btn_comment);
        setCommentButtonText(btnComment, count);
        // Each call replaces the previous listener; tapping it opens a plain comment input.
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterInputState();
            }
        });
    }

}
