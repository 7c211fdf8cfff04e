/*
 * A dialog-like activity, anchored at the bottom of the screen, for writing a comment or a reply
 * on a post and sending it. A caller builds the launch intent with newIntent, and onCreate reads
 * those extras back. initView makes the send button and hint follow the text box and installs an
 * input filter tied to REQUEST_SELECT_AT_USER. Users picked that way come back in onActivityResult
 * and are recorded in atUsers. onClickSend turns the text and the recorded users into HTML plus a
 * uid list, posts it, builds newComment on success and finishes. finish always returns the box's
 * text and the reply uid, and it marks the result OK only when a comment was created.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetDialogActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.EmbedView;
import com.zhy.utils.Tst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class QuickCommentActivity extends NetDialogActivity {
    /**
     * Request code handed to the input filter and matched in onActivityResult when a user has been
     * chosen.
     */
    public static final int REQUEST_SELECT_AT_USER = 1;

    /**
     * Result extras that finish always fills for the caller.
     */
    public static final String EXTRA_OUT_NEW_COMMENT = "new_comment";
    public static final String EXTRA_OUT_CONTENT = "out_content";
    public static final String EXTRA_OUT_UID = "out_uid";
    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_POST_TYPE = "post_type";
    private static final String EXTRA_REPLY_CID = "reply_cid";
    private static final String EXTRA_REPLY_USER = "reply_user";
    private static final String EXTRA_IN_CONTENT = "in_content";

    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.btnSend)
    TextView btnSend;

    private long postId;
    private PostType postType;
    private UserLite userReply;
    private long replyCid;

    /**
     * Users chosen through the picker, keyed by string; onClickSend uses them to turn names in the
     * text into markup and to collect their uids.
     */
    private Map<String, UserLite> atUsers = new HashMap<>();
    /**
     * Stays null until a send succeeds; finish checks it to choose RESULT_OK or RESULT_CANCELED.
     */
    private Comment newComment;

    /**
     * The post type travels as its ordinal. onCreate decodes it with values()[ordinal], and a
     * missing extra falls back to 0, the first constant.
     */
    public static Intent newIntent(Context context, PostType type, long postId, UserLite userReply, long replyCid, String inContent) {
        Intent intent = new Intent(context, QuickCommentActivity.class)
                .putExtra(EXTRA_POST_ID, postId)
                .putExtra(EXTRA_POST_TYPE, type.ordinal())
                .putExtra(EXTRA_REPLY_USER, userReply)
                .putExtra(EXTRA_REPLY_CID, replyCid)
                .putExtra(EXTRA_IN_CONTENT, inContent);
        return intent;
    }

    @Override
    public void finish() {
        // Text is returned even on cancel, so the caller can keep an unsent draft. After a
        // successful send the box was emptied first, so the returned draft is empty.
        setResult(newComment == null ? RESULT_CANCELED : RESULT_OK, new Intent()
                .putExtra(EXTRA_OUT_NEW_COMMENT, newComment)
                .putExtra(EXTRA_OUT_CONTENT, etContent.getText().toString())
                .putExtra(EXTRA_OUT_UID, userReply.uid)
        );
        super.finish();
        // Turns off the closing animation so the dialog disappears at once.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with the dialog-like
        // style.
        setTheme(R.style.AppTheme_LikeDialog);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_quick_comment);
        ButterKnife.bind(this);

        WidgetUtil.patchActivityAsDialogBottomFullscreen(this);


        postId = getIntent().getLongExtra(EXTRA_POST_ID, 0);
        this.postType = PostType.values()[getIntent().getIntExtra(EXTRA_POST_TYPE, 0)];
        // userReply is later read without a null check by the hint, finish and the send callback,
        // so callers must always pass a user. A user with an empty name gives the generic hint.
        userReply = (UserLite) getIntent().getSerializableExtra(EXTRA_REPLY_USER);
        replyCid = getIntent().getLongExtra(EXTRA_REPLY_CID, 0);

        initView();
    }

    private void initView() {
        etContent.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etContent, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText rawInput) {
                // Send stays enabled only while the box holds at least one character.
                btnSend.setEnabled(rawInput.getText().length() > 0);
            }
        }));
        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on every focus change, whether focus was gained or lost.
                setInputHint();
            }
        });
        // setFilters replaces any filters already on the box with this single one.
        etContent.setFilters(new InputFilter[]{new UiCommon.AtCharInputFilter(this, REQUEST_SELECT_AT_USER)});

        String inContent = getIntent().getStringExtra(EXTRA_IN_CONTENT);
        // Restores the caller's draft with the cursor placed at its end.
        WidgetUtil.setEditorTextAndCursorToEnd(etContent, inContent);
    }

    private void setInputHint() {
        // With no reply name the hint invites a new comment; otherwise it reads as a reply to that
        // user.
        if (StringUtil.isEmpty(userReply.name)) {
            etContent.setHint("说点什么吧");
        } else {
            etContent.setHint("回复" + userReply.name + ":");
        }
    }

    @OnClick(R.id.btnSend)
    public void onClickSend() {
        JSONArray jaAtUidList = new JSONArray();

        // Rewrites names recorded in atUsers into HTML and appends their uids to jaAtUidList. The
        // array is therefore created fresh for each send.
        final String contentHtml = StringUtil.replaceAtUserNameToHtml(etContent.getText().toString(), atUsers, jaAtUidList, true);
        PostBody.NewComment post = new PostBody.NewComment(contentHtml, jaAtUidList);

        // Shows a waiting state on the button. onError removes it, while on success the activity
        // finishes instead.
        EmbedView.attachWaiting(btnSend);
        http.go(Api.get().newComment(postType.commentUrlPath, postId, replyCid, post), new HttpCallback<ApiData.NewComment>() {
            @Override
            public void onSuccess(Call<ApiData.NewComment> call, Response<ApiData.NewComment> response) {
                // Builds the new comment locally from the server's id, time and location plus the
                // sent HTML and the current user, so the caller gets it through the result extras.
                newComment = new Comment();
                newComment.cid = response.body().cid;
                newComment.replyCid = replyCid;
                newComment.replyName = userReply.name;
                newComment.time = response.body().time;
                newComment.location = response.body().location;
                newComment.content = contentHtml;
                newComment.uid = ApiTools.getInstance().getMe().uid;
                newComment.name = ApiTools.getInstance().getMe().name;
                // Cleared before finish so EXTRA_OUT_CONTENT carries an empty draft after a
                // successful send.
                etContent.setText("");

                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                EmbedView.detach(btnSend);
                Tst.warn(getAty(), errorMessage);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled picker, is ignored.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_SELECT_AT_USER:
                if (data != null) {
                    UserLite atUser = (UserLite) data.getSerializableExtra("at_user");
                    // Inserts the chosen user into the text and records it in atUsers for the next
                    // send.
                    UiCommon.showAtUserToEditText(etContent, atUser, atUsers);
                }
                break;
        }

    }
}
