/*
 * Binds ADVERTISE feed rows using FeedPostDelegate's helpers for the header, images, comments and
 * like toolbar. Like state is read from feed.advertise and written back there, and like requests
 * go to the advertise endpoint. Tapping either large image or the ad container opens the ad link
 * inside the app. The option button opens a two-item dialog whose result reaches the fragment with
 * request code 102. Each bind also slides in a link-icon bubble after a one-second delay.
 */
package com.lorberen.client.app.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.ZanType;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TextsListDialog;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

class FeedAdvertiseDelegate extends FeedPostDelegate implements WidgetUtil.ExClickListener<Feed> {

    public FeedAdvertiseDelegate(AbsPostFeedsFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean isForViewType(Feed item, int position) {
        return item.type == Feed.TimelineType.ADVERTISE;
    }

    @Override
    public void convert(final ViewHolder holder, final Feed feed, int position) {
        // Only the first row shows the top divider.
        holder.setVisible(R.id.divider_list_top, position == 0);
        setFromAndTag(holder, feed);
        setUserAndEvent(holder, feed);
        Vh.setTextOrGone(holder, R.id.tv_ad_title, feed.title);
        setImageVideo(holder, feed.advertise.imgUrls);
        setComments(holder, feed);
        setAdClick(holder, feed);
        setToolbarZan(holder, feed, feed.advertise.up, feed.advertise.countUp);
        holder.setOnClickListener(R.id.btn_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickToolbarComment(v, holder, feed);
            }
        });
        holder.setOnClickListener(R.id.btn_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOption(feed);
            }
        });

        {
            final TextView tvBubble = holder.getView(R.id.tv_ad_bubble);
            // The icon font is loaded from assets again on every bind.
            Typeface iconfont = Typeface.createFromAsset(getCtx().getAssets(), "iconfont/iconfont_link.ttf");
            tvBubble.setTypeface(iconfont);

            // The bubble is pushed down by its own height, and the animation brings it back to 0.
            // If the view is not yet measured, getHeight is 0 and so is the offset. makeBubble
            // reads the height again one second later. For example, a height of 40 px animates
            // translationY from 40 to 0 over 800 ms.
            tvBubble.setTranslationY(tvBubble.getHeight());
            tvBubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeBubble(tvBubble);
                }
            }, 1000);
        }
    }

    private void makeBubble(View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0)
                .setDuration(800);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        oa.start();
    }

    private void setAdClick(final ViewHolder holder, final Feed feed) {
        List<View> views = new ArrayList<>();
        // Both alignment containers hold a drawee_large, and each is wired, whichever layout
        // setImageVideo ends up using.
        views.add(holder.getView(R.id.container_image_align_h).findViewById(R.id.drawee_large));
        views.add(holder.getView(R.id.container_image_align_v).findViewById(R.id.drawee_large));
        views.add(holder.getView(R.id.container_ad));

        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeplantURLSpan.openUrlInApp(feed.advertise.link, getCtx());
                }
            });
        }
    }

    @Override
    protected Call<ApiData.Zan> provideApiZan(Feed feed) {
        // The like request uses the advertise URL parameter and the ad's adid instead of post
        // identifiers.
        return Api.get().zan(ZanType.ADVERTISE.urlParam, feed.advertise.adid);
    }

    @Override
    protected void onResponseApiZan(Feed item, boolean up, int countUp) {
        // Saving the server result on the advertise object lets the next bind's setToolbarZan show
        // it.
        item.advertise.up = up;
        item.advertise.countUp = countUp;
    }

    private void onClickOption(Feed item) {
        // Splitting on the comma gives two options. The dialog reports the chosen one by its index
        // in this order.
        final String[] options = "屏蔽此广告,此广告有用".split(",");
        // The feed's position in the fragment's list is passed as a long. indexOf gives -1 if the
        // feed is no longer in the list.
        TextsListDialog dialog = TextsListDialog.getInstance(options, (long) fragment.getFeeds().indexOf(item));
        // Request code 102 lets the fragment tell this dialog's result apart from other results.
        dialog.setTargetFragment(fragment, 102);
        dialog.show(fragment.getFragmentManager(), "tests-list-dialog");
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_advertise;
    }
}
