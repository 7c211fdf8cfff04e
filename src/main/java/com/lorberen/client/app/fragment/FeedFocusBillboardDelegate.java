/*
 * Binds FOCUS_BILLBOARD feed rows. Each row shows the title, a "more" link that opens the
 * recommended-users screen, and a FocusBillboardView. FocusCommon fills that view with the feed's
 * recommended users, using the owning fragment's http for its requests.
 */
package com.lorberen.client.app.fragment;

import android.content.Intent;
import android.view.View;

import com.lorberen.client.R;
import com.lorberen.client.app.activity.RecommendUserActivity;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.widget.FocusBillboardView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class FeedFocusBillboardDelegate extends FeedItemViewDelegateBase implements ItemViewDelegate<Feed> {

    final public String TAG = FeedFocusBillboardDelegate.class.getSimpleName();

    FeedFocusBillboardDelegate(AbsPostFeedsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isForViewType(Feed item, int position) {
        return item.type == Feed.TimelineType.FOCUS_BILLBOARD;
    }

    @Override
    public void convert(ViewHolder holder, final Feed feed, int position) {
        super.convert(holder, feed, position);

        holder.setText(R.id.tv_title, feed.title);
        holder.setOnClickListener(R.id.tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is started from the delegate's context with an explicit intent and no
                // extras.
                getCtx().startActivity(new Intent(getCtx(), RecommendUserActivity.class));
            }
        });
        FocusBillboardView fbv = (FocusBillboardView) holder.getView(R.id.fbv);
        // Passing fragment.http means any request made from the billboard goes through the
        // fragment's http.
        FocusCommon.fbvSetData(getCtx(), fragment.http, fbv, feed.recommendFocusUserItems);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_focus_billboard;
    }
}
