/*
 * Binds question, answer and post-comment feed rows in a RecyclerView list, filling header tags,
 * body text, an image or video grid, a reference card, topic chips, vote or focus signatures,
 * inline comments and a bottom toolbar. convert runs the setters in a fixed order on every bind,
 * and the setters reset the visibility of their views first, since the holder may still carry
 * state from another feed. Clicks on the registered body and toolbar views come back through
 * onClickListener with the bound feed, which opens activities, shows a dialog or sends vote and
 * focus requests through the owning fragment's http helper. Successful responses write the new
 * counts and name lists into the Feed object and ask the fragment to rebind that item.
 */
package com.lorberen.client.app.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.activity.PostCommentsActivity;
import com.lorberen.client.app.activity.SettingActivity;
import com.lorberen.client.app.activity.VideoPlayerActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.Size;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.pfactivity.PfTopicActivity;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.CombineString;
import com.lorberen.client.app.util.CompatUtil;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FeedParser;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.QiniuResizer;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CommentGroupView;
import com.lorberen.client.app.widget.FeedVideoView;
import com.lorberen.client.app.widget.FlowLayout;
import com.lorberen.client.app.widget.OverlayImageView;
import com.lorberen.client.app.widget.TextsListDialog;
import com.lorberen.client.app.widget.TrimmedTextView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

class FeedPostDelegate extends ZanAbleFeedDelegate implements ItemViewDelegate<Feed>, WidgetUtil.ExClickListener<Feed> {
    /**
     * Widths passed to QiniuResizer.getUrlAtWidth for image URLs: the full-screen value goes to
     * the first image and to the second when there are exactly two, and the small value goes to
     * every other image.
     */
    private static final int WIDTH_PARAM_SMALL = 400;
    private static final int WIDTH_PARAM_FULLSCREEN = 800;
    /**
     * Views whose clicks setClicks routes to onClickListener together with the bound feed; the
     * comment button is absent here and gets its own listener in setToolbar.
     */
    private final int[] CLICKABLE_VIEW_IDS = {
            R.id.tvTitle,
            R.id.tvContent,
            R.id.container_refer,
            R.id.btn_want_answer,
            R.id.btn_write_answer,
            R.id.btn_vote,
            R.id.btn_option
    };

    /**
     * The fragment goes into the inherited field through which the quick-comment box, the http
     * helper, the feed list and navigation are reached by the bind and click code below.
     */
    FeedPostDelegate(AbsPostFeedsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true only for QUESTION and COMMENT timeline entries and false for every other type.
     */
    @Override
    public boolean isForViewType(Feed item, int position) {
        return item.type == Feed.TimelineType.QUESTION
                || item.type == Feed.TimelineType.COMMENT;
    }

    @Override
    public void convert(final ViewHolder holder, final Feed feed, int position) {
        super.convert(holder, feed, position);
        setFromAndTag(holder, feed);
        setUserAndEvent(holder, feed);
        setMainPart(holder, feed);
        setRefer(holder, feed);
        setPfTopics(holder, feed);
        setSign(holder, feed);
        setComments(holder, feed);
        // Must follow setSign and setComments, because it decides the divider and margin from the
        // visibility they left on tvSign and cgvComment.
        setDividerOfSignComments(holder);
        setToolbar(holder, feed);
        setClicks(holder, feed);
    }

    /**
     * Topic chips show only when the timeline topic setting is on and the feed has topics; an
     * empty list returns before any view is built, while a switched-off setting still fills the
     * hidden container.
     */
    private void setPfTopics(ViewHolder holder, Feed feed) {
        holder.setVisible(R.id.container_topics, SettingActivity.isTimelineTopicSwitchOn() && feed.topics.size() > 0);
        holder.setVisible(R.id.divide_line_topics, SettingActivity.isTimelineTopicSwitchOn() && feed.topics.size() > 0);
        if (feed.topics.size() == 0) {
            return;
        }

        // Each TopicLite becomes one tv_topic_post_feed view in the flow layout, labelled "#" plus
        // its title; a tap records feeds_topic and opens that topic's page by tid and title.
        DynLayout.addViews((FlowLayout) holder.getView(R.id.container_topics),
                R.layout.tv_topic_post_feed,
                feed.topics,
                null,
                new DynLayout.ItemDataSetter<TopicLite>() {
                    @Override
                    protected void onSetData(int i, View view, final TopicLite item) {
                        TextView tvTopic = (TextView) view;
                        tvTopic.setText("#" + item.title);
                        tvTopic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Stat.getInstance().record(StatEvent.feeds_topic);
                                getCtx().startActivity(PfTopicActivity.newIntent(getCtx(), item.tid, item.title));
                            }
                        });
                    }
                });
    }

    /**
     * Every id in CLICKABLE_VIEW_IDS gets this delegate as listener with the current feed passed
     * along, so the one switch in onClickListener handles them all.
     */
    private void setClicks(ViewHolder holder, Feed feed) {
        for (int id : CLICKABLE_VIEW_IDS) {
            View v = holder.getView(id);
            WidgetUtil.setClickListener(v, feed, this);
        }
    }

    /**
     * The line under the signature appears only when both the signature and the comment group are
     * visible. With a signature but no comments, 8 dp is passed as the last margin argument of
     * tvSign; in every other case 0 is passed, which also undoes a margin left from an earlier
     * bind of the holder.
     */
    private void setDividerOfSignComments(ViewHolder holder) {
        TextView tvSign = holder.getView(R.id.tvSign);
        CommentGroupView cgvComment = holder.getView(R.id.cgvComment);

        holder.setVisible(R.id.lineAfterTvSign, tvSign.getVisibility() == View.VISIBLE
                && cgvComment.getVisibility() == View.VISIBLE);

        int toolbarTopMargin = (tvSign.getVisibility() == View.VISIBLE && cgvComment.getVisibility() != View.VISIBLE)
                ? 8 : 0;
        WidgetUtil.setMarginDp(getCtx(), tvSign, -1, -1, -1, toolbarTopMargin);
    }

    /**
     * All five toolbar buttons are hidden first and then only this feed's set is shown: a
     * vote-able question gets vote and comment, any other question gets want-answer and
     * write-answer, and a COMMENT feed gets the like box and a reply button.
     */
    private void setToolbar(ViewHolder holder, final Feed feed) {
        int[] toolbarVisibleViewIds = {
                R.id.btn_vote,
                R.id.btn_want_answer,
                R.id.container_zan,
                R.id.btn_write_answer,
                R.id.btn_comment
        };

        for (int id : toolbarVisibleViewIds) {
            holder.setVisible(id, false);
        }
        if (feed.type == Feed.TimelineType.QUESTION) {
            if (feed.isVoteCommentAble()) {
                holder.setVisible(R.id.btn_vote, true);
                holder.setVisible(R.id.btn_comment, true);
                // The score shown belongs to the answer when the question feed carries one,
                // otherwise to the question itself.
                int voteScore = (feed.answer != null) ? feed.answer.voteScore : feed.question.voteScore;
                Vh.setVoteStatus(holder, R.id.btn_vote, voteScore, feed.voteStatus);
                holder.setText(R.id.btn_comment, "评论");
                WidgetUtil.tvSetIcon((TextView) holder.getView(R.id.btn_comment), R.drawable.btn_comment_small, DrawablePosition.LEFT);
            } else {
                showToolbarQuestion(holder, feed);
            }
        } else {
            holder.setVisible(R.id.container_zan, true);
            holder.setVisible(R.id.btn_comment, true);
            // Like state and count come from the post comment's up flag and countUp.
            setToolbarZan(holder, feed, feed.postComment.up, feed.postComment.countUp);
            holder.setText(R.id.btn_comment, "回复");
            WidgetUtil.tvSetIcon((TextView) holder.getView(R.id.btn_comment), R.drawable.btn_comment_reply, DrawablePosition.LEFT);
        }
        // The comment listener is set again on each convert so it captures the current feed and
        // holder instead of those from an earlier bind.
        holder.setOnClickListener(R.id.btn_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickToolbarComment(v, holder, feed);
            }
        });
    }

    /**
     * When the fragment supports quick comments, the input box is anchored to the tapped button if
     * the feed has no comments, or to the whole comment group otherwise, with the anchor's
     * measured height as the vertical offset; a 120 px tall comment group gives yOffset 120.
     * Without that support the comments page opens with comment id 0.
     */
    public void onClickToolbarComment(View clickedView, ViewHolder holder, final Feed feed) {
        if (fragment.quickComment.isSupport()) {
            View anchorView = clickedView;
            View root = holder.getView(R.id.container_feed);
            CommentGroupView commentGroupView = (CommentGroupView) holder.getView(R.id.cgvComment);
            int yOffset;
            if (CollectionUtil.isEmpty(feed.comments)) {
                yOffset = anchorView.getMeasuredHeight();
            } else {
                anchorView = commentGroupView;
                yOffset = commentGroupView.getMeasuredHeight();
            }
            fragment.quickComment.begin(anchorView, yOffset, root, feed, new CommentGroupView.CommentDisplay(feed.postComment), commentGroupView);
        } else {
            fragment.startActivity(PostCommentsActivity.newIntent(fragment.getContext(), feed.getPostType(), feed.getPostId(), 0L));
        }
    }

    /**
     * Want-answer is checked and shows, in bold, the number of names in question.focuses when the
     * user follows the question, and the plain prompt otherwise; the answer button likewise shows
     * the answer count in bold when it is above zero, such as "3", or the plain "回答" label at
     * zero.
     */
    private void showToolbarQuestion(ViewHolder holder, final Feed feed) {
        holder.setVisible(R.id.btn_want_answer, true);
        holder.setVisible(R.id.btn_write_answer, true);
        CheckedTextView ctvWant = holder.getView(R.id.btn_want_answer);
        ctvWant.setChecked(feed.question.focused);
        if (feed.question.focused) {
            ctvWant.setText(String.valueOf(CombineString.size(feed.question.focuses)));
            ctvWant.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ctvWant.setText("想知道答案");
            ctvWant.setTypeface(Typeface.DEFAULT);
        }

        TextView tvAnswer = holder.getView(R.id.btn_write_answer);
        if (feed.question.countAnswer > 0) {
            tvAnswer.setText(String.valueOf(feed.question.countAnswer));
            tvAnswer.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tvAnswer.setText("回答");
            tvAnswer.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * The signature line is hidden for every feed, and only question feeds may turn it back on
     * through setSignByView.
     */
    protected final void setSign(ViewHolder holder, Feed feed) {
        holder.setVisible(R.id.tvSign, false);
        if (feed.type == Feed.TimelineType.QUESTION) {
            TextView tvSign = holder.getView(R.id.tvSign);
            setSignByView(feed, tvSign);
        }
    }

    /**
     * Vote names take priority: a vote-able feed with a non-empty votes string shows them with the
     * like icon and a text ending in the post type's title, while otherwise a normal question with
     * followers shows their names with the want-answer icon. If neither applies the line stays
     * gone.
     */
    private void setSignByView(Feed feed, TextView tvSign) {
        tvSign.setVisibility(View.GONE);
        if (feed.isVoteCommentAble() && !StringUtil.isEmpty(feed.votes)) {
            CombineString cs = new CombineString(feed.votes);
            String suffix = feed.getPostType().title;
            tvSign.setVisibility(View.VISIBLE);

            WidgetUtil.tvSetIcon(tvSign, R.drawable.ic_zan_sign_small, DrawablePosition.LEFT)
                    .setText(cs.toStringDisplay("赞了该" + suffix));
        } else if (feed.isNormalQuestion() && !StringUtil.isEmpty(feed.question.focuses)) {
            CombineString cs = new CombineString(feed.question.focuses);
            tvSign.setVisibility(View.VISIBLE);
            WidgetUtil.tvSetIcon(tvSign, R.drawable.icon_want_answer, DrawablePosition.LEFT)
                    .setText(cs.toStringDisplay("想知道答案"));
        }
    }

    /**
     * The comment group is shown only for a non-empty list, and the total passed with it prefers
     * the answer's countComment, then the question's, falling back to the list size for a feed
     * with neither.
     */
    protected final void setComments(ViewHolder holder, Feed feed) {
        final List< Comment> comments = feed.comments;

        holder.setVisible(R.id.cgvComment, !CollectionUtil.isEmpty(comments));
        int totalCount = comments.size();
        if (feed.answer != null) {
            totalCount = feed.answer.countComment;
        } else if (feed.question != null) {
            totalCount = feed.question.countComment;
        }

        CommentGroupView cgvComment = holder.getView(R.id.cgvComment);
        cgvComment.setComments(comments, totalCount);
        // An item tap opens the quick comment box anchored on the group at the tapped row's bottom
        // when a comment was hit and quick comments are supported. Otherwise the comments page
        // opens: advertise feeds pass the ad id and the loaded comments, and other feeds pass
        // their post type, id and the tapped comment's cid, or 0 when no single comment was hit.
        cgvComment.setItemClickListener(new CommentGroupView.OnItemClickListener() {
            @Override
            public void onItemClick(CommentGroupView parent, View anchorView, CommentGroupView.CommentDisplay commentDisplay) {
                if (commentDisplay != null && fragment.quickComment.isSupport()) {
                    //快速评论框
                    View root = holder.getView(R.id.container_feed);
                    fragment.quickComment.begin(parent, anchorView.getBottom(), root, feed, commentDisplay, parent);
                } else {
                    //跳页
                    Context ctx = parent.getContext();
                    if (feed.type == Feed.TimelineType.ADVERTISE) {
                        ctx.startActivity(PostCommentsActivity.newIntent(ctx, PostType.ADVERTISE, feed.advertise.adid, 0L, feed.comments));
                    } else {
                        ctx.startActivity(PostCommentsActivity.newIntent(ctx, feed.getPostType(), feed.getPostId(), commentDisplay == null ? 0L : commentDisplay.cid));
                    }
                }
            }
        });
    }

    /**
     * The reference card is hidden when referText is empty; with text, its thumbnail shows only
     * when referImgUrl is non-empty, so a text-only reference keeps the image view gone.
     */
    protected final void setRefer(ViewHolder holder, Feed feed) {
        if (StringUtil.isEmpty(feed.referText)) {
            holder.setVisible(R.id.container_refer, false);
        } else {
            holder.setVisible(R.id.container_refer, true);
            if (StringUtil.isEmpty(feed.referImgUrl)) {
                holder.setVisible(R.id.drawee_refer, false);
            } else {
                holder.setVisible(R.id.drawee_refer, true);
                Vh.setImageUrlThumbnail(holder, R.id.drawee_refer, feed.referImgUrl);
            }

            holder.setText(R.id.tv_refer_title, feed.referText);
        }
    }

    /**
     * A single entry always uses the horizontal container; several entries use the vertical
     * container when the first item is taller than wide, and the horizontal one otherwise. With no
     * URLs both containers are hidden.
     */
    protected final void setImageVideo(ViewHolder holder, String imgUrls) {
        final ArrayList<String> urls = getImageUrls(imgUrls);
        if (CollectionUtil.isEmpty(urls)) {
            holder.setVisible(R.id.container_image_align_h, false);
            holder.setVisible(R.id.container_image_align_v, false);
            return;
        }

        // The size is read from the first URL by UrlUtil.getSize, so only that item decides the
        // orientation of the whole grid.
        Size size = UrlUtil.getSize(urls.get(0));
        boolean isVertical = size.width < size.height;

        if (urls.size() == 1) {
            //横版，单图
            holder.setVisible(R.id.container_image_align_h, true);
            holder.setVisible(R.id.container_image_align_v, false);
            setImageAlignSingle(size, holder, urls);
        } else if (isVertical) {
            //竖版
            holder.setVisible(R.id.container_image_align_v, true);
            holder.setVisible(R.id.container_image_align_h, false);
            setImageAlignVertical(holder, urls);
        } else {
            //横版
            holder.setVisible(R.id.container_image_align_h, true);
            holder.setVisible(R.id.container_image_align_v, false);
            setImageAlignHorizontal(holder, urls);
        }
    }

    /**
     * Splits the stored string into URLs and rewrites each image URL to a resized one, leaving
     * video URLs unchanged. An empty list or an empty first entry returns an empty list. For three
     * images the widths are 800, 400 and 400; for two they are 800 and 800.
     */
    @NonNull
    private ArrayList<String> getImageUrls(String imgUrls) {
        List<String> strs = StringUtil.str2List(imgUrls);
        ArrayList<String> list = new ArrayList<>(0);
        if (CollectionUtil.isEmpty(strs) || StringUtil.isEmpty(strs.get(0))) {
            return list;
        }
        for (int i = 0; i < strs.size(); i++) {
            int widthParam = ((i == 0) || (i == 1 && strs.size() == 2)) ? WIDTH_PARAM_FULLSCREEN : WIDTH_PARAM_SMALL;
            if (UrlUtil.isVideo(strs.get(i))) {
                list.add(strs.get(i));
            } else {
                list.add(QiniuResizer.getUrlAtWidth(strs.get(i), widthParam));
            }
        }
        return list;
    }

    /**
     * Share of the screen given to the large image: 1 for one item, 0.5 for two or three, 0.66 for
     * four or more. The one-item case is not reached from the grid paths, since a single item goes
     * to setImageAlignSingle.
     */
    private static float getImageSplitRatio(List<String> list) {
        float ratio;
        if (list.size() == 1) {
            ratio = 1;
        } else if (list.size() == 2 || list.size() == 3) {
            ratio = 0.5F;
        } else {
            ratio = 0.66F;
        }
        return ratio;
    }

    /**
     * The large and small areas split the screen width less a 2 dp gap. On a 1080 px screen at
     * density 3 with three items, ratio 0.5 gives 540 px for the large area and 1080 − 540 − 6 =
     * 534 px for the small column.
     */
    private void setImageAlignHorizontal(ViewHolder holder, ArrayList<String> list) {
        final int parentWidth = getScreenWidth();
        int imageWidth1 = (int) (parentWidth * getImageSplitRatio(list));
        int imageWidth2 = parentWidth - imageWidth1 - DensityUtils.dp2px(getCtx(), 2);
        ViewGroup container = holder.getView(R.id.container_image_align_h);

        ViewGroup largeImageContainer = (ViewGroup) container.findViewById(R.id.container_large_image);
        ViewGroup smallImageContainer = (ViewGroup) container.findViewById(R.id.container_small_image);

        WidgetUtil.resize(largeImageContainer, parentWidth, imageWidth1);
        WidgetUtil.resize(smallImageContainer, parentWidth, imageWidth2);

        setImageUrl(holder, largeImageContainer, smallImageContainer, list);
    }

    /**
     * Only the large area is resized here, using the screen width and the screen width times the
     * split ratio; five items on a 1080 px screen give (int)(1080 × 0.66) = 712. The small area
     * keeps its layout size.
     */
    private void setImageAlignVertical(ViewHolder holder, ArrayList<String> list) {
        final int parentWidth = getScreenWidth();
        int imageHeight1 = (int) (parentWidth * getImageSplitRatio(list));

        ViewGroup container = holder.getView(R.id.container_image_align_v);
        ViewGroup largeImageContainer = (ViewGroup) container.findViewById(R.id.container_large_image);
        ViewGroup smallImageContainer = (ViewGroup) container.findViewById(R.id.container_small_image);

        WidgetUtil.resize(largeImageContainer, imageHeight1, parentWidth);
        setImageUrl(holder, largeImageContainer, smallImageContainer, list);
    }

    /**
     * The large area gets the screen width and a height that keeps the image's aspect ratio,
     * capped at getImageMaxHeight(). An 800×600 image on a 1080 px screen has ratio 1.333 and a
     * height of 810 px; a 600×1800 image would need 3240 px and is cut to the cap.
     */
    private void setImageAlignSingle(Size size, ViewHolder holder, ArrayList<String> list) {
        ViewGroup container = holder.getView(R.id.container_image_align_h);
        ViewGroup largeImageContainer = (ViewGroup) container.findViewById(R.id.container_large_image);
        ViewGroup smallImageContainer = (ViewGroup) container.findViewById(R.id.container_small_image);

        float rateSide = ((float) size.width) / size.height;    //宽/高
        float screenWidth = getScreenWidth();
        float imageHeightByAutoScale = screenWidth / rateSide;    //高 = 调整后宽 / 原始比率
        float imageHeight = (imageHeightByAutoScale > getImageMaxHeight()) ? getImageMaxHeight() : imageHeightByAutoScale;

        WidgetUtil.resize(largeImageContainer, (int) screenWidth, (int) imageHeight);

        setImageUrl(holder, largeImageContainer, smallImageContainer, list);
    }

    /**
     * Images that UrlUtil reports as long are focus-cropped at the top-left corner (0, 0) so their
     * top part shows; all other images are centre-cropped to fill their view.
     */
    private void setImageScaleType(SimpleDraweeView drawee, String url) {
        if (UrlUtil.isLongImage(url)) {
            drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            drawee.getHierarchy().setActualImageFocusPoint(new PointF(0.0f, 0.0f));
        } else {
            drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
    }

    /**
     * The first entry fills the large area, either as a video or as an image that opens the
     * gallery at index 0. The remaining entries fill up to three small slots; slots past the list
     * are hidden, and the small column is hidden when no slot was filled.
     */
    private void setImageUrl(ViewHolder holder, ViewGroup largeImageContainer, ViewGroup smallImageContainer, final ArrayList<String> list) {
        boolean hasSmallImages = false;
        final SimpleDraweeView draweeLarge = (SimpleDraweeView) largeImageContainer.findViewById(R.id.drawee_large);

        if (UrlUtil.isVideo(list.get(0))) {
            //has video
            draweeLarge.setVisibility(View.GONE);
            setVideoUrl(holder, largeImageContainer, list.get(0));
        } else {
            //no video
            draweeLarge.setVisibility(View.VISIBLE);
            showVideoView(largeImageContainer, false);
            FrescoUtil.setImageUrl(draweeLarge, list.get(0));
            setImageScaleType(draweeLarge, list.get(0));
            draweeLarge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stat.getInstance().record(StatEvent.feeds_photo);
                    getBaseActivity().startActivityWithAnim(
                            PhotoGalleryActivity.newIntent(getCtx(), list, 0),
                            draweeLarge,
                            list.get(0));
                }
            });
        }
        int[] draweeIds = {R.id.drawee_small_0, R.id.drawee_small_1, R.id.drawee_small_2};
        // subList(1, size) is empty for a one-item list, so every small slot is hidden and
        // hasSmallImages stays false.
        List<String> viewedList = list.subList(1, list.size());
        for (int i = 0; i < draweeIds.length; i++) {
            int id = draweeIds[i];

            //img
            final SimpleDraweeView draweeView = (SimpleDraweeView) smallImageContainer.findViewById(id);
            if (i < viewedList.size()) {    //绑定有值的view
                hasSmallImages = true;
                draweeView.setVisibility(View.VISIBLE);
                final String url =  viewedList.get(i);
                FrescoUtil.setImageUrl(draweeView, url);

                setImageScaleType(draweeView, url);
                draweeView.setOnClickListener(new View.OnClickListener() {   //bind click
                    @Override
                    public void onClick(View v) {
                        // list.indexOf(url) maps the tapped thumbnail back to its index in the
                        // full list so the gallery opens on that image; with duplicate URLs it
                        // opens on the first copy.
                        getBaseActivity().startActivityWithAnim(
                                PhotoGalleryActivity.newIntent(getCtx(), list, list.indexOf(url)),
                                draweeView,
                                url);
                    }
                });
            } else {
                draweeView.setVisibility(View.GONE);    //背景已全部绑定完毕，不显示暂无值的zone
            }

            //TXT
            if (id == R.id.drawee_small_2) {
                ViewGroup container = (ViewGroup) draweeView.getParent();
                container.setVisibility(draweeView.getVisibility());

                if (draweeView.getVisibility() == View.VISIBLE) {    //only bind text if 2 view is visible.
                    int colorId = 0;
                    String text = "";

                    if (viewedList.size() > draweeIds.length) {   //超过3个只显示+xx图：xx= size - 3
                        colorId = R.color.mask_darken_light;
                        text = "+" + (viewedList.size() - draweeIds.length);
                    }
                    ((OverlayImageView) draweeView).setTintColor(colorId);
                    TextView tv = (TextView) container.findViewById(R.id.tv_image_count);
                    tv.setText(text);
                }
            }
        }

        smallImageContainer.setVisibility(hasSmallImages ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a log tag from the item's list position, found by subtracting the header count from
     * the adapter position, plus at most the first 10 characters of the question title; position 3
     * with title "How to learn Java" gives " [pos=3, title=How to lea] ".
     */
    private String getLogSuffix(ViewHolder holder) {
        int pos = holder.getAdapterPosition() - fragment.getRecyclerView().getHeaderViewCount();
        Feed feed = fragment.getFeeds().get(pos);
        if (feed.question != null) {
            String title = feed.question.title;
            int len = Math.min(10, title.length());
            return String.format(Locale.getDefault(), " [pos=%d, title=%s] ", pos, title.substring(0, len));
        }
        return String.format(Locale.getDefault(), " [pos=%d] ", pos);
    }

    /**
     * The playable URL is the part before the first '?', so "a.mp4?x=1" plays "a.mp4", and its
     * duration comes from UrlUtil.getVideoSeconds. A view that is already playing is left
     * untouched, so rebinding the row does not reset it. Otherwise the view gets both URLs, the
     * container's layout size and the log suffix, and a tap opens the full player at the view's
     * current position.
     */
    private void setVideoUrl(ViewHolder holder, ViewGroup container, String videoUrl) {
        String videoUrlPlay = null;
        if (videoUrl.contains("?")) {
            videoUrlPlay = videoUrl.substring(0, videoUrl.indexOf("?"));
        }
        if (videoUrlPlay == null) {
            L.e(TAG, "videoUrl is null!");
            return;
        }
        long videoSeconds = UrlUtil.getVideoSeconds(videoUrlPlay);

        FeedVideoView videoView = showVideoView(container, true);
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            L.d(TAG, "videoView isPlaying");
            return;
        }
        videoView.setData(videoUrlPlay, videoUrl, videoSeconds,
                container.getLayoutParams().width,
                container.getLayoutParams().height,
                getLogSuffix(holder));

        videoView.setOnClickListener(new View.OnClickListener() {   //jump to video activity.
            @Override
            public void onClick(View v) {
                FeedVideoView videoView = (FeedVideoView) v;
                if (videoView.getVideoUrl() == null) {
                    L.e(TAG, "no videoUrl!!!");
                    return;
                }
                getCtx().startActivity(VideoPlayerActivity.newIntent(getCtx(),
                        videoView.getVideoUrl(),
                        videoView.getCurrentPos()));
            }
        });
    }

    /**
     * With fromZero true the video view is created and inserted as the container's first child
     * under the id feed_video_view, or made visible if it already exists. With false an existing
     * view is removed and null is returned, so an image row never keeps the video view of a
     * recycled video row.
     */
    private FeedVideoView showVideoView(ViewGroup container, boolean fromZero) {
        FeedVideoView videoView = (FeedVideoView) container.findViewById(R.id.feed_video_view);
        if (fromZero) {
            if (videoView == null) {
                videoView = new FeedVideoView(getCtx());
                videoView.setId(R.id.feed_video_view);
                container.addView(videoView, 0);
                L.d(TAG, "videoView created, parent = " + container);
            } else if (videoView.getVisibility() != View.VISIBLE) {
                videoView.setVisibility(View.VISIBLE);
                L.d(TAG, "videoView setVisible, parent = " + container.toString());
            }
        } else if (videoView != null) {
            container.removeView(videoView);
            L.d(TAG, "videoView removed, parent = " + container);
            videoView = null;
        }

        return videoView;
    }

    /**
     * The body comes from the first non-null of postComment, answer and question, in that order.
     * Comment and answer bodies hide the title, use text size 16 and allow up to 16 lines;
     * question bodies show the title, use size 14 for the detail and allow 6 lines.
     */
    private void setMainPart(ViewHolder holder, Feed feed) {
        if (feed.postComment != null) {
            holder.setVisible(R.id.tvTitle, false);
            Vh.setTextOrGone(holder, R.id.tvContent, feed.postComment.content);
            Vh.setTextSize(holder, R.id.tvContent, 16);
            setImageVideo(holder, null);
        } else if (feed.answer != null) {
            holder.setVisible(R.id.tvTitle, false);
            Vh.setTextOrGone(holder, R.id.tvContent, feed.answer.content);
            Vh.setTextSize(holder, R.id.tvContent, 16);
            setImageVideo(holder, feed.answer.imgUrls);
        } else if (feed.question != null) {
            holder.setVisible(R.id.tvTitle, true);
            final TrimmedTextView tvTitle = holder.getView(R.id.tvTitle);

            // initWidth gets the screen width less 24 dp, which is 1080 − 72 = 1008 px at density
            // 3, before the title is set.
            tvTitle.initWidth(ScreenTool.getScreenWidth(getBaseActivity()) - DensityUtils.dp2px(getCtx(), 24));
            tvTitle.setTextWithEndIcon(feed.question.title, 0);

            Vh.setTextOrGone(holder, R.id.tvContent, feed.question.detail);
            Vh.setTextSize(holder, R.id.tvContent, 14);
            setImageVideo(holder, feed.question.imgUrls);
        }

        boolean setMoreVisible = (feed.postComment != null || feed.answer != null);

        int maxLines = setMoreVisible ? 16 : 6;
        Vh.setTextMaxLines(holder, R.id.tvContent, maxLines);
    }

    /**
     * The tag label shows the tag's nameCh, icon and colour only when the tag is not none; the
     * header divider appears when there is a tag, a topic title, or both.
     */
    protected void setFromAndTag(ViewHolder holder, Feed feed) {
        boolean hasTag = feed.tag != Feed.TagType.none;
        holder.setVisible(R.id.tvTag, hasTag);
        if (hasTag) {
            TextView tvTag = holder.getView(R.id.tvTag);
            tvTag.setText(feed.tag.nameCh);

            WidgetUtil.tvSetIcon(tvTag, feed.tag.iconId, DrawablePosition.LEFT)
                    .setTextColor(CompatUtil.getColor(getCtx(), feed.tag.colorId));
        }

        boolean hasTopic = !StringUtil.isEmpty(feed.topicTitle);
        Vh.setTextOrGone(holder, R.id.tvTopicTitle, feed.topicTitle);

        holder.setVisible(R.id.divide_line_header, (hasTag || hasTopic));
    }

    /**
     * Reference card taps open the detail page with true, title and body taps with false.
     * Write-answer first runs the phone binding check and then opens the reply page for a result.
     * Vote sends the action that the feed's current vote status gives.
     */
    @Override
    public void onClickListener(View v, final Feed feed) {
        switch (v.getId()) {
            case R.id.container_refer:
                fragment.openDetailActivity(feed, true);
                break;

            case R.id.btn_write_answer:
                BindPhoneUtil.check(getCtx(), new BindPhoneUtil.ContinueListener() {
                    @Override
                    public void onContinue(boolean mustBind) {
                        // A phone binding that is required and was not done stops here. Only
                        // feeds with a question open the reply page, with REQUEST_CODE_NEW_ANSWER.
                        if (mustBind) {
                            return;
                        }
                        if (feed.question != null) {
                            Stat.getInstance().record(StatEvent.feeds_answer);
                            startActivityForResult(UiCommon.newIntentReply(getCtx(), feed.question.qid, feed.question.title), AbsPostFeedsFragment.REQUEST_CODE_NEW_ANSWER);
                        }
                    }
                });
                break;

            case R.id.btn_vote:
                String voteAction = feed.voteStatus.getZanAction();
                onVote(voteAction, feed);
                break;

            case R.id.btn_want_answer:
                onClickWantAnswer(feed, (CheckedTextView) v);
                break;

            case R.id.tvTitle:
            case R.id.tvContent:
                fragment.openDetailActivity(feed, false);
                break;

            // The tapped image's view tag holds the URL array, and the view's index among its
            // parent's children is both the gallery start position and the index of the URL used
            // for the transition.
            case R.id.drawee0:
            case R.id.drawee1:
            case R.id.drawee2:
                final String[] urls = (String[]) v.getTag();
                int pos = ((ViewGroup) v.getParent()).indexOfChild(v);
                getBaseActivity().startActivityWithAnim(PhotoGalleryActivity.newIntent(getCtx(), urls, pos), v, urls[pos]);
                break;

            // Menu labels are joined with commas and split back into the dialog's items: block
            // always, pin when the feed is not sticky, global pin when it is also not sticky and
            // the current user is an admin, then report. A non-sticky answer seen by a non-admin
            // gives three items, the last reading "举报此回答". The feed's list index goes to the
            // dialog and 102 is the request code for its result.
            case R.id.btn_option:
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(Locale.getDefault(), "屏蔽此%s,", feed.getQuestionType().toString()));

                if (feed.tag != Feed.TagType.sticky) {
                    sb.append(String.format(Locale.getDefault(), "置顶此%s,", feed.getQuestionType().toString()));
                }

                //当版主且不是全局置顶才能
                if (feed.tag != Feed.TagType.sticky && MiscSP.currentUserIsAdmin()) {
                    sb.append(String.format(Locale.getDefault(), "全局置顶此%s,", feed.getQuestionType().toString()));
                }

                String replyType;
                if (feed.answer != null) {
                    replyType = "回答";
                } else if (feed.postComment != null) {
                    replyType = "评论";
                } else {
                    replyType = feed.getQuestionType().toString();
                }
                sb.append(String.format(Locale.getDefault(), "举报此%s,", replyType));

                TextsListDialog dialog = TextsListDialog.getInstance(sb.toString().split(","), (long) fragment.getFeeds().indexOf(feed));
                dialog.setTargetFragment(fragment, 102);
                dialog.show(fragment.getFragmentManager(), "tests-list-dialog");
                break;
        }
    }

    /**
     * The toggle flips question.focused on the checkbox, adds or removes the current user's name
     * in the stored focuses string, then asks the fragment to rebind the row so the button count
     * and signature line are redrawn.
     */
    private void onClickWantAnswer(final Feed feed, final CheckedTextView view) {
        Stat.getInstance().record(StatEvent.feeds_want);
        fragment.http.goQuickToggle(Api.get().focusQuestion(feed.getQid()), new ToggleCallback() {
            @Override
            public void doToggle() {
                view.setChecked(feed.question.focused = !feed.question.focused);
                CombineString cs = new CombineString(feed.question.focuses);

                if (feed.question.focused) {
                    cs.push(ApiTools.getInstance().getMe().name);
                } else {
                    cs.remove(ApiTools.getInstance().getMe().name);
                }
                feed.question.focuses = cs.toStringStore();
                fragment.notifyItemChanged(feed);
            }
        });
    }

    /**
     * Returns null for feeds without a post comment; otherwise builds the like request from the
     * comment URL path of the feed's post type and the comment's cid.
     */
    @Override
    protected Call<ApiData.Zan> provideApiZan(Feed feed) {
        return (feed.postComment == null) ? null : Api.get().voteComment(feed.getPostType().commentUrlPath, feed.postComment.cid);
    }

    /**
     * Stores the server's like state and count on the post comment, so the next bind of the row
     * shows them.
     */
    @Override
    protected void onResponseApiZan(Feed feed, boolean up, int countUp) {
        if (feed.postComment == null) {
            return;
        }
        feed.postComment.up = up;
        feed.postComment.countUp = countUp;
    }

    /**
     * Votes go to the answer when the feed carries one, otherwise to the question, using that
     * post's path and id. On success the score is up votes minus down votes, so 12 up and 3 down
     * store 9; errors show the server message as a warning toast.
     */
    private void onVote(String action, final Feed feed) {
        final boolean isAnswer = (feed.answer != null);
        final long postId = isAnswer ? feed.answer.aid : feed.question.qid;
        final String path = isAnswer ? "answer" : "question";
        fragment.http.go(Api.get().vote(path, postId, new PostBody.Vote(action)), new HttpCallback<ApiData.Vote>() {
            @Override
            public void onSuccess(Call<ApiData.Vote> call, Response<ApiData.Vote> response) {
                ApiData.Vote newVoteSign = response.body();
                int score = newVoteSign.countUp - newVoteSign.countDown;
                if (isAnswer) {
                    feed.answer.voteScore = score;
                } else {
                    feed.question.voteScore = score;
                }
                updateVotes(newVoteSign, feed);
            }

            @Override
            public void onError(int code, String msg) {
                Tst.warn(getCtx(), msg);
            }
        });
    }

    /**
     * The vote status comes from the server's myVote; the current user's name is then pushed into
     * the votes string for an up vote and removed for none or down, so the signature line matches
     * the new state. The row is rebound before UiCommon.showRewardByDelay is called with the
     * response's adCompany and luckyAmount.
     */
    private void updateVotes(ApiData.Vote newVoteSign, Feed feed) {
        //update item view
        feed.voteStatus = FeedParser.voteIntToStatus(newVoteSign.myVote);
        CombineString cs = new CombineString(feed.votes);
        if (feed.voteStatus == VoteStatus.VOTE_UP) {
            cs.push(ApiTools.getInstance().getMe().name);
        } else if (feed.voteStatus == VoteStatus.VOTE_NONE || feed.voteStatus == VoteStatus.VOTE_DOWN) {
            cs.remove(ApiTools.getInstance().getMe().name);
        }
        feed.votes = cs.toStringStore();

        fragment.notifyItemChanged(feed);
        UiCommon.showRewardByDelay(getCtx(), newVoteSign.adCompany, newVoteSign.luckyAmount);
    }

    /**
     * Every row bound by this delegate inflates row_feed_post, so all view ids used above must
     * exist in that layout.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_post;
    }
}
