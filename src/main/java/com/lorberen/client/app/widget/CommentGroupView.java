/*
 * Shows up to three comments of an article as single-TextView rows in a vertical LinearLayout,
 * plus a "view all N comments" link. setComments converts Comment beans into CommentDisplay rows
 * and skips the rebuild when the first three equal the last list it rendered. It then passes them
 * to _setComments with the total count. pushItem adds one row and raises that count by one. Row
 * clicks and link clicks go to one OnItemClickListener.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文章评论,替代 ListView
 * (限定显示3条评论)
 */
public class CommentGroupView extends LinearLayout {
    public static final String TAG = CommentGroupView.class.getSimpleName();

    /**
     * Row limit for the container; the more link appears only when the total exceeds it.
     */
    public static final int DISPLAY_MAX_COUNT = 3;

    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.container_items)
    LinearLayout containerItems;
    /**
     * Last list rendered by setComments, used to skip identical refreshes; null until the first
     * call.
     */
    private List<CommentDisplay> displays;
    private OnItemClickListener itemClickListener;
    /**
     * Total comment count shown in the more link, not the number of rows on screen.
     */
    private int moreCount;

    public CommentGroupView(Context context) {
        this(context, null);
    }

    public CommentGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The container and the more link must exist before bind() looks them up, so inflation
        // comes first.
        inflate(getContext(), R.layout.comment_item_no_vote, this);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        forPreview();
    }

    private void forPreview() {
        if (!isInEditMode()) {
            return;
        }
        List<CommentDisplay> data = Arrays.asList(
                new CommentDisplay("示例用户", null, "非常好的文章，推荐给所有的人非常的好产品，这是非常好的一篇文章", 0L),
                new CommentDisplay("测试用户", "自己人", "感谢作者的无私分享", 0L),
                new CommentDisplay("示例用户", null, "一看就知道是高手", 0L),
                new CommentDisplay("XXX", null, "XXX", 0L)
        );
        // Four samples are passed with a count of 0, so the more link stays hidden in the preview.
        _setComments(data, 0);
    }

    public void pushItem(CommentDisplay item) {
        DynLayout.addView(containerItems, R.layout.item_cgv, item, null, new DynLayout.ItemDataSetter<CommentDisplay>() {
            @Override
            protected void onSetData(int layoutId, View v, CommentDisplay data) {
                setItemData((TextView) v, data);
            }
        }, 0);
        // When the new row takes the count past three, the last child is removed, so at most
        // DISPLAY_MAX_COUNT rows remain.
        if (containerItems.getChildCount() > DISPLAY_MAX_COUNT) {
            containerItems.removeViewAt(containerItems.getChildCount() - 1);
        }
        // Each pushed row raises the total by one, for example from 5 to 6.
        moreCount += 1;
        setViewMore();
    }

    /**
     * Shared by setComments and forPreview. Rows are built through DynLayout with setItemData
     * binding each one, then the total and the more link are refreshed.
     */
    private void _setComments(List<CommentDisplay> items, int _moreCount) {
        DynLayout.addViews(containerItems, R.layout.item_cgv, items, null,
                new DynLayout.ItemDataSetter<CommentDisplay>() {
                    @Override
                    protected void onSetData(int layoutId, View v, CommentDisplay data) {
                        setItemData((TextView) v, data);
                    }
                });
        this.moreCount = _moreCount;
        setViewMore();
    }

    public void setComments(List<Comment> srcs, int _moreCount) {
        List<CommentDisplay> items = new ArrayList<>();
        // The loop stops once three rows are collected, so five comments give three rows.
        for (Comment src : srcs) {
            items.add(new CommentDisplay(src));
            if (items.size() >= DISPLAY_MAX_COUNT) {
                break;
            }
        }
        // 只在数据有变化的时候刷新
        if (displays != null && items.size() > 0 && displays.equals(items)) {
            // An unchanged list also discards the new _moreCount, so the more link keeps its old
            // total. An empty list never takes this path.
            L.d(TAG, "setComments() data equal!");
            return;
        }
        // Reached on the first call, on an empty list or when any row differs; displays is updated
        // only after rendering.
        _setComments(items, _moreCount);
        displays = items;
    }

    private void setViewMore() {
        // A total of 3 hides the link, while 5 shows "查看全部5条评论".
        tvMore.setVisibility(moreCount > DISPLAY_MAX_COUNT ? VISIBLE : GONE);
        tvMore.setText(String.format(Locale.getDefault(), "查看全部%d条评论", moreCount));
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(CommentGroupView.this, v, null);
                }
            }
        });
    }

    /**
     * The row reads: name, then an optional " 回复 " and the reply name, a full-width colon, and the
     * comment body parsed as HTML. Both names are user links built from uid and name.
     */
    private void setItemData(TextView tv, final CommentDisplay item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SpannedStringUtil.newUserLink(getContext(), item.user.uid, item.user.name));
        // The reply part appears only when the reply name is non-empty.
        if (!StringUtil.isEmpty(item.userReply.name)) {
            builder.append(makeText(" 回复 ", false));
            builder.append(SpannedStringUtil.newUserLink(getContext(), item.userReply.uid, item.userReply.name));
        }
        builder.append(makeText("：", false));
        builder.append(Html.fromHtml(item.content));
        tv.setText(builder);
        // setText 后需要再手动设置 movementMethod
        tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(CommentGroupView.this, v, item);
                }
            }
        });
    }

    private SpannableString makeText(String str, boolean isLink) {
        // Chooses the link color or the normal text color by resource id.
        int color = isLink ? R.color.text_link_color : R.color.text_normal;
        return SpannedStringUtil.newColoredId(getContext(), color, str);
    }

    public static class CommentDisplay {
        /**
         * These defaults keep a CommentDisplay built from a null Comment non-null: empty users,
         * empty content and cid 0.
         */
        public UserLite user = new UserLite();
        public UserLite userReply = new UserLite();
        public String content = "";
        public long cid;

        public CommentDisplay(Comment src) {
            if (src != null) {
                user = new UserLite(src.uid, src.name);
                userReply = new UserLite(src.replyUid, src.replyName);
                content = src.content;
                cid = src.cid;
            }
        }

        /**
         * Preview-only rows with fixed uids. The reply user always exists here, so only a null or
         * empty reply name hides the reply part.
         */
        private CommentDisplay(String name, String replyName, String content, long cid) {
            this.user = new UserLite(3850L, name);
            this.userReply = new UserLite(446213837L, replyName);
            this.content = content;
            this.cid = cid;
        }

        // displays.equals(items) 依赖此方法
        @Override
        public boolean equals(Object obj) {
            // Compares both users through UserLite.equals, then the content text and cid; a null
            // content on this side throws NullPointerException.
            if (!(obj instanceof CommentDisplay)) {
                return false;
            }
            CommentDisplay o1 = CommentDisplay.this;
            CommentDisplay o2 = (CommentDisplay) obj;
            return o1.userReply.equals(o2.userReply)
                    && o1.user.equals(o2.user)
                    && o1.content.equals(o2.content)
                    && o1.cid == o2.cid;
        }
    }

    public interface OnItemClickListener {
        /**
         * view is the tapped row TextView or the more link; item is null when the more link was
         * tapped.
         */
        void onItemClick(CommentGroupView cgv, View view, CommentDisplay item);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
