/*
 * Shows one tab of a user's saved posts as a list. The tab index given to newInstance picks two
 * things in onActivityCreated: the list read from the host BookmarksActivity's posts (answers,
 * articles or farm posts) and the row layout. onRowConvert later uses the same index to fill each
 * row and to choose the detail screen opened on click. All row kinds share the avatar, name,
 * title, time and counters set by initRowCommon. Farm rows also lay out up to three thumbnails in
 * a grid sized from mImageContainerWidth, which initWidth must compute before any row is bound.
 */
package com.lorberen.client.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.LocalDataListFragment;
import com.lorberen.client.app.activity.BookmarksActivity;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.Qiniu;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CreditBottomView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

import java.util.ArrayList;

public class BookmarksFragment extends LocalDataListFragment<ApiData.FavorPosts.PostItem> {

    /**
     * Argument key for the tab index: 1 means articles, 2 farm posts, and 0 or any other value
     * means answers when choosing the list and layout.
     */
    public static final String EXTRA_POSITION = "position";

    /**
     * Horizontal spacings in dp around the thumbnail grid; initWidth adds them up (15 + 36 + 9 +
     * 11 = 71 dp) and subtracts the sum from the screen width.
     */
    private final int AVATAR_MARGIN_LEFT = 15;
    private final int AVATAR_WIDTH = 36;
    private final int AVATAR_MARGIN_RIGHT = 9;
    private final int IMAGE_CONTAINER_MARGIN_RIGHT = 11;
    /**
     * Gap in dp between neighbouring thumbnails; count - 1 such gaps are taken out of the
     * container width before it is split into cells.
     */
    private final int IMAGE_MARGIN = 2;
    /**
     * Pixel width available to the thumbnail row; set in onActivityCreated and read by
     * setImagesAsSquare.
     */
    private int mImageContainerWidth;

    private void initWidth() {
        // Example: with 3 px per dp and a 1080 px screen, 71 dp is 213 px, which leaves 867 px for
        // the images.
        int rightSpacing = DensityUtils.dp2px(getActivity(),
                AVATAR_MARGIN_LEFT + AVATAR_WIDTH + AVATAR_MARGIN_RIGHT +
                IMAGE_CONTAINER_MARGIN_RIGHT);
        mImageContainerWidth = ScreenTool.getScreenWidth(getActivity()) - rightSpacing;
        L.v(TAG, "mImageContainerWidth = " + mImageContainerWidth);
    }

    public static BookmarksFragment newInstance(int position) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BookmarksActivity getAty() {
        // The cast ties this fragment to BookmarksActivity, whose posts lists supply the rows.
        return (BookmarksActivity) super.getAty();
    }

    private int favorType;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before init so that rows bound by the adapter see a nonzero container width.
        initWidth();

        // Kept in a field because onRowConvert and the row click handler choose the row kind from
        // it; a missing argument falls back to 0, the answer tab.
        favorType = getArguments().getInt(EXTRA_POSITION, 0);
        ArrayList<ApiData.FavorPosts.PostItem> list;
        switch (favorType) {
            case 1:
                list = getAty().posts.article;
                break;
            case 2:
                list = getAty().posts.farm;
                break;
            case 0:
            default:
                list = getAty().posts.answer;
                break;
        }
        int rowLayout;
        switch (favorType) {
            case 1:
                rowLayout = R.layout.row_fav_article;
                break;
            case 2:
                rowLayout = R.layout.row_fav_farm;
                break;
            case 0:
            default:
                rowLayout = R.layout.row_fav_answer;
                break;
        }
        // The rows come straight from the activity's lists, so they show whatever those lists
        // hold.
        init(getBuilder(rowLayout, list).build());

        recyclerView.addItemDecoration(UiCommon.newRvDivideRect(getContext()));
    }

    @Override
    public void onRowConvert(ViewHolder holder, final ApiData.FavorPosts.PostItem item, int position) {
        switch (favorType) {
            case 0:
            default:
                setDataForAnswer(holder, item);
                break;
            case 1:
                setDataForArticle(holder, item);
                break;
            case 2:
                setDataForFarm(holder, item);
                break;
        }

        // Clicks on the row body open the detail screen; the avatar, name, thumbnails and quoted
        // post get their own listeners on their own views.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailActivity(favorType, item);
            }
        });
    }

    private void initRowCommon(final ViewHolder holder, final ApiData.FavorPosts.PostItem item) {
        holder.setText(R.id.tv_time, "收藏于" + StringUtil.tsToHuman(item.timestamp));
        FrescoUtil.setAvatarImage((SimpleDraweeView) holder.getView(R.id.iv_avatar), item.uid);
        holder.setText(R.id.tv_user_name, item.name);
        holder.setText(R.id.tv_title, item.title);

        CreditBottomView cb = (CreditBottomView) holder.getView(R.id.credit_bottom);
        cb.setCreditFirstText(item.countVotedUp + "赞同");
        cb.setCreditSecondText(item.countAppreciate + "感谢");
        cb.setCreditThirdText(item.countComment + "评论");

        // Only items with a negative aid fill the fourth counter with a formatted view count; for
        // other items that text is not touched here.
        if (item.aid < 0) {
            cb.setCreditFourthText(StringUtil.bigNumFormat(item.countView, null, "浏览"));
        }

        holder.setOnClickListener(R.id.iv_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.viewUser(getContext(), item.uid, v);
            }
        });
        // Tapping the name passes the avatar view rather than the name view, so both taps hand
        // viewUser the same view.
        holder.setOnClickListener(R.id.tv_user_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.viewUser(getContext(), item.uid, holder.getView(R.id.iv_avatar));
            }
        });
    }

    private void setDataForFarm(ViewHolder holder, final ApiData.FavorPosts.PostItem item) {
        setImages(holder, item.thumbnails);
        initRowCommon(holder, item);
    }

    private void setImages(ViewHolder holder, String[] images) {
        // An empty array hides the whole grid, so setImagesAsSquare always gets at least one image
        // and its width division never divides by zero.
        if (images.length <= 0) {
            holder.setVisible(R.id.qimg_container, false);
        }
        else {
            holder.setVisible(R.id.qimg_container, true);
            setImagesAsSquare(holder, images);
        }
    }

    private void setImagesAsSquare(ViewHolder holder, String[] images) {
        int[] imageViewIds = {R.id.iv_qimg0, R.id.iv_qimg1, R.id.iv_qimg2};

        final int gridCount = 3; // 最多显示的图片张数。
        int count = Math.min(images.length, gridCount); // 图片显示总张数。
        // Rows are recycled, so every slot is hidden first and only the first count slots are
        // shown again below.
        for (int id : imageViewIds) {
            holder.setVisible(id, false); // 默认全部隐藏
        }

        int defaultMarginDp = IMAGE_MARGIN;

        /* 计算网格的宽度、高度 */
        // 通用计算
        int width = (mImageContainerWidth - (count - 1) * DensityUtils.dp2px(getActivity(), defaultMarginDp)) / count;
        int height = width;
        // 一张图片单独计算
        if (count == 1) {
            height = (int) (width - width * 0.3f);
            if (Qiniu.getVideoUuidFromUrl(images[0]) != null) { // 是视频
                width = height;
            }
        }

        for (int i = 0; i < count; i++) {
            SimpleDraweeView iv = (SimpleDraweeView) holder.getView(imageViewIds[i]);
            String url = images[i];

            iv.setVisibility(View.VISIBLE);

            // 点击后，查看大图
            iv.setTag(images);
            // The tag holds the whole image array, not only the shown ones, so the gallery
            // receives every image.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPictures(v);
                }
            });

            FrescoUtil.setImageUrlThumbnail(iv, url);

            // Videos get a play drawable sized to a third of the cell height; other images pass 0
            // as the drawable.
            FrescoUtil.setOverlay(getContext(), iv,
                    (Qiniu.getVideoUuidFromUrl(url) != null ? R.drawable.video_play : 0), height / 3);

            // 设置尺寸
            WidgetUtil.resize(iv, width, height);
        }
    }


    private void viewPictures(View imageView) {
        String[] network = (String[]) imageView.getTag();

        // The tapped view's index among its parent's children becomes the image index, which
        // matches the array only while the image views are the parent's children in array order.
        int imageView_chosen_index = ((ViewGroup)imageView.getParent()).indexOfChild(imageView);

        // The chosen image's URL is passed along with the tapped view to startActivityWithAnim.
        getAty().startActivityWithAnim(
                PhotoGalleryActivity.newIntent(getActivity(), network, imageView_chosen_index),
                imageView, network[imageView_chosen_index]);
    }

    private void setDataForArticle(ViewHolder holder, final ApiData.FavorPosts.PostItem item) {
        // An empty preview hides the content line, so a recycled row does not keep text from an
        // earlier item.
        if (!StringUtil.isEmpty(item.preview)) {
            holder.setVisible(R.id.tv_content, true);
            holder.setText(R.id.tv_content, item.preview);
        }
        else
            holder.setVisible(R.id.tv_content, false);

        initRowCommon(holder, item);
    }

    private void setDataForAnswer(ViewHolder holder, final ApiData.FavorPosts.PostItem item) {

        initRowCommon(holder, item);

        // Post Thumbnail
        FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) holder.getView(R.id.iv_refer_image), item.thumbnail);
        // Post Title
        holder.setText(R.id.tv_refer_title, item.postTitle);

        // Tapping the quoted post opens its question by qid; the row click opens the answer itself
        // by aid.
        holder.setOnClickListener(R.id.refer_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UiCommon.newIntentViewQuestion(getActivity(), item.qid));
            }
        });
    }

    private void openDetailActivity(int favorType, ApiData.FavorPosts.PostItem item) {
        // Answers open by aid, while articles and farm posts open by qid; every value other than 0
        // and 1 opens a farm post.
        if (favorType == 0) { // View Answer
            startActivity(UiCommon.newIntentViewAnswer(getActivity(), item.aid));
        }
        else if (favorType == 1) { // Open Article
            startActivity(UiCommon.newIntentViewArticle(getActivity(), item.qid));
        }
        else { // Open Farm
            startActivity(UiCommon.newIntentViewFarm(getActivity(), item.qid));
        }
    }
}
