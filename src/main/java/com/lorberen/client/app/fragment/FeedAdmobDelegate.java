/*
 * Binds feed rows of type AD_MOB that carry an ad object. After the base binding, the SDK's ad
 * view is moved into the row's ad container and rendered. When the ad is missing or destroyed, the
 * container is emptied instead.
 */
package com.lorberen.client.app.fragment;

import android.view.View;
import android.view.ViewGroup;

import cn.admob.admobgensdk.ad.information.IADMobGenInformation;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class FeedAdmobDelegate extends FeedItemViewDelegateBase implements ItemViewDelegate<Feed>, WidgetUtil.ExClickListener<Feed> {

    public FeedAdmobDelegate(AbsPostFeedsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isForViewType(Feed item, int position) {
        // Both checks must hold: an AD_MOB feed with a null admobInfo is not claimed by this
        // delegate.
        return item.type == Feed.TimelineType.AD_MOB && item.admobInfo != null;
    }

    private ViewGroup getHolderContainer(ViewHolder holder) {
        return (ViewGroup) holder.getConvertView().findViewById(R.id.ad_container);
    }

    @Override
    public void convert(ViewHolder holder, Feed feed, int position) {
        super.convert(holder, feed, position);

        IADMobGenInformation admobInfo = feed.admobInfo;
        ViewGroup container = getHolderContainer(holder);
        if (admobInfo != null && !admobInfo.isDestroy()) {
            // The ad view is added only when the container does not already hold it, so rebinding a
            // row that already holds it does not add it twice.
            View adView = admobInfo.getInformationAdView();
            if (adView.getParent() != container) {
                // After row recycling, the ad view can still be attached to another container.
                // Android lets a view have only one parent, so addView would throw if the view
                // were not detached first.
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.removeAllViews();
                container.addView(adView);
            }
            // render runs on every bind, even when the view was already in this container.
            admobInfo.render();
        } else {
            // Clearing the container keeps a recycled row from showing an earlier ad.
            container.removeAllViews();
        }
    }

    @Override
    public void onClickListener(View v, Feed item) {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_admob;
    }
}
