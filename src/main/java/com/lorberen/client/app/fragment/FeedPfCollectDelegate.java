/*
 * Renders a collected-image row as an author header, a large image scaled to the screen width, and
 * a toolbar with like and collect actions. The like state comes from the shared FocusDataPatch
 * singleton keyed by product id, not from the feed. The like count is changed in place on the
 * feed's collect object, so a rebind of the same item shows the new count.
 */
package com.lorberen.client.app.fragment;

import android.view.View;
import android.widget.Checkable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.ToggleCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.Size;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.pfactivity.PfImageCollectActivity;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 收藏图片
 */

class FeedPfCollectDelegate extends FeedItemViewDelegateBase implements ItemViewDelegate<Feed> {
    public final String TAG = FeedPfCollectDelegate.class.getSimpleName();

    FeedPfCollectDelegate(AbsPostFeedsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_pf_collect;
    }

    @Override
    public boolean isForViewType(Feed item, int position) {
        // Both checks are needed: a row of this type without collect data would fail when convert
        // reads it.
        return item.collect != null
                && item.type == Feed.TimelineType.PF_COLLECT;
    }

    @Override
    public void convert(ViewHolder holder, Feed feed, final int position) {
        // The base bind runs first so preloading and the divider are handled before the header may
        // change the divider again.
        super.convert(holder, feed, position);
        final Feed.PfCollect collect = feed.collect;

        setUserAndEvent(holder, feed);
        setImage(holder, collect);
        setToolbar(holder, collect);
    }

    private void setToolbar(final ViewHolder holder, final Feed.PfCollect collect) {
        // A count of zero or less shows the bare label, and 3 shows "3 人喜欢". doToggle repeats the
        // same formula, so keep the two in step.
        holder.setText(R.id.tv_like, (collect.countLike > 0) ? (collect.countLike + " 人喜欢") : "喜欢");
        holder.setText(R.id.tv_collect, collect.countCollect + " 人采用");

        // 点赞
        final Checkable iv_like = holder.getView(R.id.iv_like);
        // The initial checked state is read from FocusDataPatch so likes made elsewhere show up
        // here.
        iv_like.setChecked(FocusDataPatch.getInstance().isProductLiked(collect.pid));
        holder.setOnClickListener(R.id.container_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.http.goQuickToggle(Api.get().pfToggleLikeImage(collect.pid), new ToggleCallback() {
                    @Override
                    public void doToggle() {
                        // The new state is the inverse of what the view currently shows. For
                        // example, an unchecked view with 5 likes becomes checked with 6.
                        boolean isChecked = !iv_like.isChecked();
                        collect.countLike = isChecked ? (collect.countLike + 1) : (collect.countLike - 1);
                        iv_like.setChecked(isChecked);
                        holder.setText(R.id.tv_like, (collect.countLike > 0) ? (collect.countLike + " 人喜欢") : "喜欢");
                        // Records the new state so later binds of the same product id read it.
                        FocusDataPatch.getInstance().onLikeProduct(collect.pid, isChecked);
                    }
                });
            }
        });

        // 收藏
        holder.setOnClickListener(R.id.container_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the product, board and url ids the collect screen needs into a fresh
                // ImageDetail.
                PfApiData.ImageDetail detail = new PfApiData.ImageDetail();
                detail.pid = collect.pid;
                detail.bid = collect.bid;
                detail.url = collect.url;

                fragment.startActivity(PfImageCollectActivity.newIntent(getCtx(), detail));
            }
        });
    }

    private void setImage(final ViewHolder holder, final Feed.PfCollect collect) {
        Size size = UrlUtil.getSize(collect.url);
        float width = size.width;
        float height = size.height;
        // Height follows the image's aspect ratio at full screen width, capped at the list-based
        // limit. An 800x1200 image on a 1080px screen gives ratio 0.667 and height 1620, which is
        // capped to, say, 1500. A width of 0 makes the height infinite, so it is capped the same
        // way.
        float ratio = width / height;
        float screenWidth = getScreenWidth();
        float imageHeight = screenWidth / ratio;
        if (imageHeight > getImageMaxHeight()) {
            imageHeight = getImageMaxHeight();
        }

        final SimpleDraweeView drawee = holder.getView(R.id.drawee_large);
        // The view is resized before the url is set, so the row has its final height when the
        // image loads.
        WidgetUtil.resize(drawee, (int) screenWidth, (int) imageHeight);
        FrescoUtil.setImageUrlFitScreen(drawee, collect.url);

        // 点击图片
        drawee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product view with the collect's clid and url, passing along the tapped
                // drawee.
                UiCommon.viewProduct(getCtx(), collect.clid, collect.url, drawee);
            }
        });
    }
}
