/*
 * Shows the comments of one detail page in a list and handles the actions on them. The host
 * CommentAbleDetailActivity passes in the target id, URL path and comments through setData.
 * setData copies the comments into the list the adapter reads, refreshes the count header and
 * reports the new count back to the host. The id and path then build every vote, new-comment and
 * delete call. A tap on a row pops up reply, copy, and delete or report choices, which
 * onClickPopupText carries out. The scroll helpers locate a comment's row view so the host's
 * NestedScrollView can be moved to it.
 */
package com.lorberen.client.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.CommentAbleDetailActivity;
import com.lorberen.client.app.UiBase.NetFragment;
import com.lorberen.client.app.activity.ViolateReportActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.ViolateType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CommentApiSet;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.TextViewFixTouchConsume;
import com.lorberen.client.app.widget.TextsPanelWin;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommentsInDetailFragment extends NetFragment implements CommentApiSet {
    public static final String TAG = CommentsInDetailFragment.class.getSimpleName();

    private Unbinder unbinder;

    /**
     * Owned by this fragment and handed to the adapter by reference, so it must be changed in
     * place, as setData and the delete callback do, and never replaced.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * Read in onActivityCreated; the row menu compares each comment's uid with it to offer delete
     * or report.
     */
    private UserLite me;        // 当前登录用户相关信息。
    private long commentableId;
    /**
     * Path segment passed to every comment API call; the value "answer" also selects the
     * answer-comment report type.
     */
    private String commentUrlPath;

    /**
     * Goes through getRvAdapter, which reads the adapter installed by initRecyclerView, so this is
     * meant to be called after onActivityCreated.
     */
    public void setData(long commentableId, String urlCommentPath, List<Comment> comments) {
        this.commentableId = commentableId;
        this.commentUrlPath = urlCommentPath;
        this.comments.clear();
        this.comments.addAll(comments);
        updateCount();
        getRvAdapter().notifyDataSetChanged();
    }

    public List<Comment> getComments() {
        return this.comments;
    }

    /**
     * Returns the list view's inner adapter with an unchecked cast; setData and the delete
     * callback send their change notifications through it.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getRvAdapter() {
        RecyclerView.Adapter adapter = recyclerView.getInnerAdapter();
        return (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }

    @BindView(R.id.recycler_view) RecyclerViewFinal recyclerView;
    @BindView(R.id.tv_empty_tip) TextView tvEmptyTip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_comments_in_detail, container, false);
        // The unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        me = ApiTools.getInstance().getMe();

        initRecyclerView();
    }

    private void initRecyclerView() {
        CommonAdapter adapter = new CommonAdapter<Comment>(getContext(),
                        R.layout.row_comment, comments) {

            @Override
            protected void convert(final ViewHolder holder, final Comment item, final int position) {

                setClickListener(holder, item);

                Vh.setTextOrGone(holder, R.id.tv_name, UiCommon.getUserNameSpan(item.uid, item.name));
                holder.setText(R.id.tv_time_location,
                        StringUtil.tsToHuman(item.time) + "    " + item.location);
                TextViewFixTouchConsume tvContent = (TextViewFixTouchConsume) holder.getView(R.id.tv_content);
                // Content and vote display reuse static helpers of
                // AbsCommentsFragment.ListSubFragment; the content helper also receives the whole
                // comment list.
                tvContent.setText(AbsCommentsFragment.ListSubFragment.getCommentContent(getContext(), comments, item));
                // This movement method lets links inside the comment text respond to touches.
                tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                FrescoUtil.setAvatarImage((SimpleDraweeView) holder.getView(R.id.iv_headimg), item.uid);
                AbsCommentsFragment.ListSubFragment.displayUpCount(getContext(), holder, item);
            }

            private void setClickListener(final ViewHolder holder, final Comment item) {
                holder.setOnClickListener(R.id.iv_headimg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiCommon.viewUser(getContext(), item.uid, v);
                    }
                });

                holder.setOnClickListener(R.id.iv_zan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1、通知服务器本点赞状态的变更
                        http.goNoResult(apiUpComment(item.cid));

                        // 2、更改本地界面的展现
                        item.up = !item.up;
                        // Flips the local state without waiting for the server's result. From 5 up
                        // votes a vote gives 6; an un-vote from 0 stays 0 because of the floor.
                        item.countUp = item.up ? item.countUp + 1 : Math.max(item.countUp - 1, 0);
                        AbsCommentsFragment.ListSubFragment.displayUpCount(getContext(), holder, item);

                        // The bounce plays only when a vote is added, not when it is removed.
                        if (item.up)
                            YoYo.with(Techniques.Bounce).playOn(v);
                    }
                });
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);

        recyclerView.setEmptyView(tvEmptyTip);

        // Nested scrolling is off, so the enclosing NestedScrollView does the scrolling that the
        // scroll helpers below drive.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // The click position is used directly as an index into comments.
                final Comment reply = comments.get(position);

                // Comma-separated popup labels; they must match the case labels in
                // onClickPopupText exactly, or the choice does nothing.
                String commentTexts = "回复,复制,";
                if (reply.uid == me.uid) {
                    commentTexts += "删除";
                }
                else {
                    commentTexts += "举报";
                }
                TextsPanelWin.popup(getContext(), commentTexts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the comment from the tapped label's tag, which is expected to be
                        // the reply handed to popup.
                        onClickPopupText(((TextView)v).getText().toString(), (Comment) v.getTag());
                    }
                }, reply, viewHolder.itemView.findViewById(R.id.tv_content));
            }
        });
    }

    private ViewGroup headerView;

    public void updateCount() {
        // The header is inflated and added only on the first call, so later updates reuse it
        // instead of stacking headers.
        if (headerView == null) {
            headerView = (LinearLayout) LayoutInflater.from(getContext())
                                .inflate(R.layout.header_comments_in_detail, recyclerView, false);
            recyclerView.addHeaderView(headerView);
        }

        TextView tvCount = (TextView) headerView.findViewById(R.id.tv_count);
        tvCount.setText(comments.size() + "条评论");
        // Every change to the count also reaches the host activity, keeping its count in step with
        // this list.
        getAty().onCommentCountChanged(this.comments.size());
    }

    @Override
    public CommentAbleDetailActivity getAty() {
        return (CommentAbleDetailActivity) getActivity();
    }

    public void onClickPopupText(String item, final Comment reply) {
        switch (item) {
            case "回复":
                getAty().onReplyComment(reply);
                break;
            case "复制":
                ClipboardUtil.copy(getContext(), StringUtil.extractTextFromHtml(reply.content));
                Tst.normal(getContext(), "已复制评论");
                break;
            case "删除":
                // Waits for the server, then removes the row locally and refreshes the count.
                http.goWait(apiDeleteComment(reply.cid), new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        // Looks the comment up again when the call succeeds, since the list may
                        // have changed after the menu opened; indexOf compares with equals.
                        int position = comments.indexOf(reply);
                        comments.remove(position);

                        getRvAdapter().notifyItemRemoved(position);
                        updateCount();
                        Tst.normal(getContext(), "已删除评论");
                    }
                });
                break;
            // Only the "answer" path reports an answer comment; every other path reports a
            // question comment.
            case "举报":
                // 回答的评论或帖子（问题、文章、农场帖）的评论
                startActivity(ViolateReportActivity.newIntent(getContext(), "answer".equals(commentUrlPath)
                        ? ViolateType.ANSWER_COMMENT : ViolateType.QUESTION_COMMENT, reply.cid));
                break;
        }
    }

    @Override
    public Call<List<Comment>> apiListComments() {
        return null;
    }

    @Override
    public Call<ApiData.NewComment> apiNewComment(long replyingCommentId, PostBody.NewComment body) {
        // Uses the id and path from setData; before setData they are still 0 and null.
        return Api.get().newComment(commentUrlPath, commentableId, replyingCommentId, body);
    }

    @Override
    public Call<String> apiDeleteComment(long commentId) {
        return Api.get().deleteComment(commentUrlPath, commentId);
    }

    @Override
    public Call<ApiData.Zan> apiUpComment(long commentId) {
        return Api.get().voteComment(commentUrlPath, commentId);
    }

    /**
     * Returns null before the view exists or when there are no comments. An id of 0 or less stands
     * for the whole list; otherwise it returns the row view of the first comment with that cid, or
     * null if none matches.
     */
    private View getTargetView(long targetCommentId) {
        if (getView() == null || comments.size() == 0)
            return null;

        View targetView;
        if (targetCommentId <= 0) {
            targetView = this.recyclerView;
        }
        else {
            targetView = null;
            int i = 0;
            for (Comment comment_ : comments) {
                if (comment_.cid == targetCommentId) {
                    // The comment's index in the list serves as the child position.
                    targetView = recyclerView.getChildAtPosition(i);
                    break;
                }
                i++;
            }
        }
        return targetView;
    }

    public void scrollToCommentAsTop(NestedScrollView scrollView, long targetCommentId) {
        View targetView = getTargetView(targetCommentId);

        // Skips scrolling when the target is already visible inside the scroll view.
        if (getView() == null || targetView == null || WidgetUtil.isVisible(targetView, scrollView)) {
            L.d(TAG, "needn't scroll");
            return;
        }

        // Adds the fragment root's top to the target's top to get the offset that brings the
        // target to the top.
        scrollView.smoothScrollTo(0, getView().getTop() + targetView.getTop());
    }

    public void scrollToCommentAsBottom(NestedScrollView scrollView, long targetCommentId) {
        View targetView = getTargetView(targetCommentId);

        if (getView() == null || targetView == null)
            return;

        // Example: fragment top 1200, row bottom 600, client area 1500 and row height 120 give
        // 1200 + 600 - 1500 + 120 = 420.
        int totalH = getView().getTop() + targetView.getBottom() - getAty().getClientAreaHeight()
                            + targetView.getMeasuredHeight();
        scrollView.smoothScrollTo(0, totalH);
    }
}
