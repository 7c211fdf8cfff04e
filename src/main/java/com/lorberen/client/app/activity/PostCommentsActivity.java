/*
 * Shows the comment thread of one post, either from a comment list the caller passes in or loaded
 * from the server. The activity only sets its layout. The nested fragment reads the post id, post
 * type, current comment id and optional comments from the activity's intent. It supplies the list,
 * create, delete and vote calls that its base class uses, each keyed by the post type's comment
 * URL path. Each time the data changes, the fragment writes the new comment count into the
 * activity's result.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.ViolateType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.fragment.AbsCommentsFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PostCommentsActivity extends NetActivity {
    public static final String TAG = "PostCommentsActivity";

    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_POST_TYPE = "post_type";
    private static final String EXTRA_CURRENT_COMMENT_ID = "current_id";
    private static final String EXTRA_POST_COMMENTS = "post_comments";
    /**
     * Result extra holding comments.size() after the latest change.
     */
    public static final String EXTRA_OUT_COMMENTS_COUNT = "comments_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comments);


    }

    /**
     * 推荐使用下面的方法，把评论数据传过来，这样就不用去加载远程数据了
     * @param context       上下文
     * @param postType      帖子类型
     * @param postId        帖子ID
     * @param currentCid    当前给的评论ID
     */
    public static Intent newIntent(Context context,
                                   PostType postType,
                                   long postId,
                                   long currentCid) {
        return new Intent(context, PostCommentsActivity.class)
                .putExtra(EXTRA_POST_ID, postId)
                .putExtra(EXTRA_POST_TYPE, postType.ordinal())
                .putExtra(EXTRA_CURRENT_COMMENT_ID, currentCid);
    }

    public static Intent newIntent(Context context,
                                   PostType postType,
                                   long postId,
                                   long currentCid,
                                   ArrayList<Comment> postComments) {
        return newIntent(context, postType, postId, currentCid)
                .putExtra(EXTRA_POST_COMMENTS, postComments);
    }

    public static class PostCommentsFragment extends AbsCommentsFragment {
        private ArrayList<Comment> inComments;
        private long postId;
        private PostType postType;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            postId = getActivity().getIntent().getLongExtra(EXTRA_POST_ID, 0);
            // A missing type extra gives ordinal 0, which maps to the first PostType constant.
            postType = PostType.values()[getActivity().getIntent().getIntExtra(EXTRA_POST_TYPE, 0)];
            currentCid = getActivity().getIntent().getLongExtra(EXTRA_CURRENT_COMMENT_ID, 0);
            inComments = getActivity().getIntent().getParcelableArrayListExtra(EXTRA_POST_COMMENTS);
            // A null or empty list passed in leaves comments as it was; a non-empty one replaces
            // it.
            if (!CollectionUtil.isEmpty(inComments)) {
                comments = inComments;
            }
        }

        @Override
        public void onDataChanged() {
            Intent result = new Intent();
            // The result is overwritten on every change, so the caller sees the count from the
            // last one.
            result.putExtra(EXTRA_OUT_COMMENTS_COUNT, comments.size());
            getActivity().setResult(Activity.RESULT_OK, result);
        }

        @Override
        protected ViolateType provideCommentViolateType() {
            // Any type other than ANSWER is reported as a question comment.
            return postType == PostType.ANSWER ? ViolateType.ANSWER_COMMENT : ViolateType.QUESTION_COMMENT;
        }

        @Override
        public Call<List<Comment>> apiListComments() {
            // When comments were passed in, this returns null instead of a remote call.
            if (!CollectionUtil.isEmpty(inComments)) {
                return null;
            } else {
                return Api.get().getComments(postType.commentUrlPath, postId);
            }
        }

        @Override
        public Call<ApiData.NewComment> apiNewComment(long parentId, PostBody.NewComment body) {
            return Api.get().newComment(postType.commentUrlPath, postId, parentId, body);
        }

        @Override
        public Call<String> apiDeleteComment(long commentId) {
            return Api.get().deleteComment(postType.commentUrlPath, commentId);
        }

        @Override
        public Call<ApiData.Zan> apiUpComment(long commentId) {
            return Api.get().voteComment(postType.commentUrlPath, commentId);
        }
    }
}
