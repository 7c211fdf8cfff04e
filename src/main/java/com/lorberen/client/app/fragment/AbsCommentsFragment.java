/*
 * Shows a comment thread with an input box. The fragment owns the comments list, the reply and
 * highlight state, and the send, reply, copy, delete and report actions, while the nested
 * ListSubFragment, found as a child fragment, loads and renders the rows. Subclasses supply the
 * API calls through CommentApiSet and react to list changes in onDataChanged. A send or delete
 * first changes comments, then calls onDataChanged, then tells the child's adapter which position
 * changed. At-mentions go from an input filter through onActivityResult into atUsers, and from
 * there into the posted body.
 */
package com.lorberen.client.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetFragment;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.activity.ViolateReportActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.ViolateType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.CommentApiSet;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.TextViewHtmlUtil;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.app.widget.EmbedView;
import com.lorberen.client.app.widget.MaskItemDecoration;
import com.lorberen.client.app.widget.TextViewFixTouchConsume;
import com.lorberen.client.app.widget.TextsPanelWin;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 评论列表
 */
public abstract class AbsCommentsFragment extends NetFragment implements CommentApiSet {
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.btnSend)
    TextView btnSend;
    /**
     * Current user, read in onActivityCreated; its uid decides whether a row menu offers delete or
     * report, and its uid and name fill comments sent from here.
     */
    private UserLite me;
    /**
     * Rows shown by the list; the parent appends and removes here, then notifies the child's
     * adapter with the same index.
     */
    protected ArrayList<Comment> comments = new ArrayList<>(0);

    /**
     * 0 means a plain comment. It is set by the menu's reply action and cleared after a send or
     * when the comment it points to is deleted.
     */
    private long replyCid = 0; // 被回复的评论id
    /**
     * 0 means none. It is set to a newly sent comment's cid, read by the item decoration to tint
     * that row, and read by afterDataLoaded to scroll to it.
     */
    protected long currentCid; // 当前突出显示的评论id

    /**
     * Request code shared by the at-sign input filter and onActivityResult.
     */
    public static final int REQUEST_SELECT_AT_USER = 1;
    /**
     * Mentioned users, filled by UiCommon.showAtUserToEditText. On send they are read to turn
     * names into HTML and to collect their uids.
     */
    private Map<String, UserLite> atUsers = new HashMap<>();

    /**
     * Child list fragment placed in the layout at R.id.list_fragment; callers assume it is present
     * and is a ListSubFragment.
     */
    protected ListSubFragment getSubFrg() {
        return (ListSubFragment) getChildFragmentManager().findFragmentById(R.id.list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        // Binding sets etContent and btnSend and wires the btnSend click before onActivityCreated
        // uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // me is loaded before initView, because sending and row taps both read it.
        me = ApiTools.getInstance().getMe();
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;

        // The picked user comes from the at_user extra. It is written into the input and recorded
        // in atUsers so the send can resolve it.
        if (requestCode == REQUEST_SELECT_AT_USER) {
            if (data == null) return;
            UserLite user = (UserLite) data.getSerializableExtra("at_user");
            UiCommon.showAtUserToEditText(etContent, user, atUsers);
        }
    }

    private void initView() {
        etContent.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etContent,
                new WidgetUtil.EditorTextChangedListener() {
                    @Override
                    public void onEditorTextChanged(EditText editor) {
                        // Keeps Send enabled only while the input holds at least one character,
                        // rechecked on each edit.
                        btnSend.setEnabled(editor.getText().length() > 0);
                    }
                }));

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is refreshed on both gaining and losing focus, so it follows the
                // current reply target.
                setInputHint();
                if (hasFocus) {
                    // Gaining focus runs the phone-binding check. If binding is required, the
                    // keyboard is closed and focus dropped, so no comment can be typed.
                    BindPhoneUtil.check(getAty(), new BindPhoneUtil.ContinueListener() {
                        @Override
                        public void onContinue(boolean mustBind) {
                            if (mustBind) {
                                // 关闭键盘，失去焦点
                                KeyboardUtils.closeKeyboard(etContent, getAty());
                                etContent.clearFocus();
                            }
                        }
                    });
                }
            }
        });

        // The at-sign filter gets this fragment and the request code, so the chosen user comes
        // back through onActivityResult.
        etContent.setFilters(new InputFilter[]{new UiCommon.AtCharInputFilter(this, REQUEST_SELECT_AT_USER)});
    }

    /**
     * Example: replyCid 0 gives the default hint, and a replyCid pointing at a comment by X gives
     * 回复X:. A replyCid whose comment is no longer in comments also falls back to the default hint.
     */
    private void setInputHint() {
        String replyName = getReplyUserName();
        if (StringUtil.isEmpty(replyName)) {
            etContent.setHint("说点什么吧");
        } else {
            etContent.setHint("回复" + replyName + ":");
        }
    }

    private String getReplyUserName() {
        // Returns the name of the first comment whose cid equals replyCid, or an empty string when
        // replyCid is not positive or no comment matches.
        if (replyCid <= 0) return "";
        // 寻找
        String replyName = "";
        for (Comment item : comments) {
            if (item.cid == replyCid) {
                replyName = item.name;
                break;
            }
        }
        return replyName;
    }

    @OnClick(R.id.btnSend)
    public void onClickSend() {
        // 获取@的用户id
        JSONArray uids = new JSONArray();
        // Rewrites names found in atUsers into HTML and appends their uids to uids; the text and
        // the uids go into the request body together.
        final String newCommentStr = StringUtil.replaceAtUserNameToHtml(etContent.getText().toString(),
                atUsers, uids, true);

        // 发评论
        PostBody.NewComment newComment = new PostBody.NewComment(newCommentStr, uids);
        // The button shows a waiting state until either callback detaches it.
        EmbedView.attachWaiting(btnSend);
        // Captured so the request and the new row both use the reply target from the moment of
        // sending.
        final long sentReplyCid = replyCid;
        http.go(apiNewComment(sentReplyCid, newComment), new HttpCallback<ApiData.NewComment>() {
            @Override
            public void onSuccess(Call<ApiData.NewComment> call, Response<ApiData.NewComment> response) {
                ApiData.NewComment newCommentData = response.body();
                Comment item = new Comment();
                // Marks the new comment as current, so the item decoration highlights it.
                currentCid = newCommentData.cid;

                item.cid = newCommentData.cid;

                // Uses the reply target captured when the request was sent.
                item.replyCid = sentReplyCid;
                item.time = newCommentData.time;
                item.location = newCommentData.location;
                item.content = newCommentStr;
                // Only cid, time and location are read from the response; the content and author
                // come from the sent text and from me.
                item.uid = me.uid;
                item.name = me.name;
                // 加入集合
                comments.add(item);
                // onDataChanged runs before the adapter is notified. The inserted index is the
                // last one because add appends.
                onDataChanged();

                // 添加到视图
                getSubFrg().getRvAdapter().notifyItemInserted(comments.size() - 1);
                getSubFrg().smoothScrollToPosition(-1);

                // After a successful send, the input returns to a plain comment with the default
                // hint, unless a new reply target was chosen meanwhile.
                if (replyCid == sentReplyCid) replyCid = 0;
                etContent.setText("");
                // The hint is recomputed after replyCid may have been reset.
                setInputHint();
                KeyboardUtils.closeKeyboard(etContent, getContext());
                EmbedView.detach(btnSend);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure the typed text and reply target are kept, so the same comment can be
                // sent again.
                EmbedView.detach(btnSend);
                Tst.warn(getContext(), errMsg);
            }
        });
    }

    /**
     * 长按列表弹窗菜单点击了文字
     */
    public void onClickPopupText(String item, final Comment comment) {
        // Labels must match the menu texts built in ListSubFragment exactly; any other text does
        // nothing.
        switch (item) {
            case "复制":
                // 复制评论内容
                ClipboardUtil.copy(getContext(),
                        StringUtil.extractTextFromHtml(comment.content));
                Tst.normal(getContext(), "已复制评论");
                break;
            case "回复":
                // 回复评论
                replyCid = comment.cid;
                setInputHint();
                etContent.requestFocus();
                KeyboardUtils.openKeyboard(etContent, getContext());
                break;
            case "删除":
                // 删除自己的评论
                http.goWait(apiDeleteComment(comment.cid), new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        // Deleting the comment being replied to resets the reply target and clears
                        // focus, which refreshes the hint through the focus listener.
                        if (replyCid == comment.cid) {
                            replyCid = 0;
                            etContent.clearFocus();
                        }

                        // 更新内存和视图
                        int pos = comments.indexOf(comment);
                        comments.remove(pos);
                        onDataChanged();
                        getSubFrg().getRvAdapter().notifyItemRemoved(pos);
                        Tst.normal(getContext(), "已删除评论");
                    }
                });

                break;
            case "举报":
                // 举报的评论
                startActivity(ViolateReportActivity.newIntent(getContext(),
                        provideCommentViolateType(), comment.cid));
                break;
        }
    }

    /**
     * 举报评论时的类型，默认是方案评论；帖子的评论列表按帖子的类型给出
     */
    protected ViolateType provideCommentViolateType() {
        // Default used unless a subclass overrides it.
        return ViolateType.PF_COMMENT;
    }

    /**
     * Called by this class after each local add or remove in comments, before the list adapter is
     * told.
     */
    public abstract void onDataChanged();

    /**
     * Child list of comment rows. It reads the parent's comments, currentCid, me, etContent and
     * API methods through getParentFrg, so it works only inside an AbsCommentsFragment.
     */
    public static class ListSubFragment extends PtrListFragment<Comment> {
        private AbsCommentsFragment getParentFrg() {
            return (AbsCommentsFragment) getParentFragment();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            SeedPtrRecyclerViewFragment.ConfigBuilder<Comment> b = getBuilder(R.layout.row_comment,
                    getParentFrg().comments);
            // A null apiListComments selects firstLoadFromLocal; otherwise the builder disables
            // the network cache.
            if (getParentFrg().apiListComments() == null) {
                b.firstLoadFromLocal();
            } else {
                b.disableNetworkCache();
            }
            init(b.emptyTip("暂无评论").build());

            // 关闭键盘
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, getParentFrg().etContent);

            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    final Comment item = getItems().get(position);

                    // 评论菜单
                    String commentTexts = "回复,复制,";
                    if (item.uid == getParentFrg().me.uid) {
                        commentTexts += "删除";
                    } else {
                        commentTexts += "举报";
                    }

                    // 弹出评论窗口
                    TextsPanelWin.popup(getContext(), commentTexts,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped label's text and the comment stored in the
                                    // clicked view's tag are passed to the parent.
                                    getParentFrg().onClickPopupText(
                                            ((TextView) v).getText().toString(), //文本
                                            (Comment) v.getTag()); //评论对象
                                }
                            }, item, vh.itemView.findViewById(R.id.tv_content)); //跟随某view
                }
            });

            // 设置当前评论颜色突出显示
            recyclerView.addItemDecoration(new MaskItemDecoration(getContext(), R.color.mask_light_green,
                    new MaskItemDecoration.CheckListener<Comment>() {
                        @Override
                        public boolean onCheck(Comment data) {
                            // A row is tinted only when currentCid is non-zero and equals that
                            // row's cid.
                            return getParentFrg().currentCid != 0 && getParentFrg().currentCid == data.cid;
                        }
                    }, getParentFrg().comments));
        }

        @Override
        public void onRowConvert(ViewHolder holder, Comment model, int position) {
            // Listeners are set again on each bind, so they refer to this row's current model.
            setClickListener(holder, model);

            Vh.setTextOrGone(holder, R.id.tv_name,
                    UiCommon.getUserNameSpan(model.uid, model.name));

            // Time and location are joined with four spaces.
            holder.setText(R.id.tv_time_location, StringUtil.tsToHuman(model.time)
                    + "    " + model.location);

            TextViewFixTouchConsume tvContent = holder.getView(R.id.tv_content);
            // The reply prefix is looked up in the parent's full list, so the replied-to comment
            // must still be there for the prefix to show.
            tvContent.setText(getCommentContent(getContext(), getParentFrg().comments, model));
            // This movement method makes links in the content tappable.
            tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            SimpleDraweeView ivHeadimg = holder.getView(R.id.iv_headimg);
            FrescoUtil.setAvatarImage(ivHeadimg, model.uid);

            // 赞
            displayUpCount(getContext(), holder, model);
        }

        /**
         * Scans every comment; if several match, the last one's name is used. Returns empty text
         * when the comment is not a reply or its target is not in the list, for example after the
         * target was deleted.
         */
        private static CharSequence getReplyPrefix(Context context, List<Comment> comments, Comment model) {
            if (model.replyCid == 0) {
                return "";
            }
            // 回复xxx
            String replyName = null;
            for (Comment item : comments) {
                if (item.cid == model.replyCid) {
                    replyName = item.name;
                }
            }
            if (replyName == null) return "";
            return TextUtils.concat("回复",
                    SpannedStringUtil.newColoredId(context, R.color.text_link_color, replyName),
                    "：");
        }

        /**
         * 为列表准备span类型的内容
         */
        public static CharSequence getCommentContent(Context context, List<Comment> comments, Comment comment) {
            // Joins the prefix and the linkified content as spans, so the colour and the links
            // both survive.
            return TextUtils.concat(getReplyPrefix(context, comments, comment),
                    TextViewHtmlUtil.linkify(context, comment.content));
        }

        /**
         * set click listener
         */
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
                    // 赞评论
                    http.goNoResult(getParentFrg().apiUpComment(item.cid));

                    // 更新视图
                    item.up = !item.up;
                    // Example: not liked with countUp 3 becomes liked with 4, and tapping again
                    // gives 3. Removing a like at 0 stays at 0 because of Math.max.
                    item.countUp = item.up ? item.countUp + 1 : Math.max(item.countUp - 1, 0);
                    displayUpCount(getContext(), holder, item);

                    if (item.up) { // 赞同动画
                        YoYo.with(Techniques.Bounce).playOn(v);
                    }
                }
            });

        }

        /**
         * 展示点赞
         */
        public static void displayUpCount(Context context, ViewHolder holder, Comment comment) {
            // A count of zero shows the 赞 label instead of a number. The liked state picks the
            // filled icon and highlight colour; otherwise the hollow icon and minor colour are
            // used.
            holder.setText(R.id.tv_up_count,
                    comment.countUp == 0 ? "赞" : String.valueOf((comment.countUp)));

            if (comment.up) {
                holder.setImageResource(R.id.iv_zan, R.drawable.icon_praise_comment);
                holder.setTextColor(R.id.tv_up_count, CompatUtil.getColor(context, R.color.text_highlight));
            } else {
                holder.setImageResource(R.id.iv_zan, R.drawable.icon_hollow_praise_comment);
                holder.setTextColor(R.id.tv_up_count, CompatUtil.getColor(context, R.color.text_minor));
            }
        }

        @Override
        protected List<Comment> onProvideItemsInResponse(Response response) {
            // The body is cast unchecked to a comment list.
            return (List<Comment>) response.body();
        }

        @Override
        public void onLoadData(WeplantService service, boolean refresh) {
            // refresh is passed through unchanged; after each update, afterDataLoaded tries to
            // scroll to the current comment.
            httpGo(getParentFrg().apiListComments(), refresh,
                    new HttpLoadListCallback<List<Comment>, Comment>() {
                        @Override
                        public void onAfterUpdate(Response<List<Comment>> response) {
                            afterDataLoaded();
                        }
                    });
        }

        /**
         * 数据加载完毕
         */
        private void afterDataLoaded() {
            // 滚动到当前评论
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 100 ms, if currentCid is positive, scrolls to the first comment with
                    // that cid; if none matches, nothing scrolls.
                    if (getParentFrg().currentCid > 0) {
                        int pos = 0;
                        for (Comment c : getParentFrg().comments) {
                            if (c.cid == getParentFrg().currentCid) {
                                smoothScrollToPosition(pos);
                                break;
                            }
                            pos++;
                        }
                    }
                }
            }, 100);
        }
    }
}
