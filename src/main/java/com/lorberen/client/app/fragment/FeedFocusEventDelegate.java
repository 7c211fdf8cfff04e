/*
 * Binds FOCUS_EVENT feed rows: it sets the user and event header, then shows the followed target
 * in an AvatarTextsView through FocusCommon. Before binding, the follow flags on the feed are
 * overwritten from FocusDataPatch's state.
 */
package com.lorberen.client.app.fragment;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.bean.Focus;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class FeedFocusEventDelegate extends FeedItemViewDelegateBase implements ItemViewDelegate<Feed> {

    final public String TAG = FeedFocusEventDelegate.class.getSimpleName();

    FeedFocusEventDelegate(AbsPostFeedsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isForViewType(Feed item, int position) {
        return item.type == Feed.TimelineType.FOCUS_EVENT;
    }

    @Override
    public void convert(ViewHolder holder, Feed feed, int position) {
        super.convert(holder, feed, position);

        setUserAndEvent(holder, feed);
        AvatarTextsView atv0 = (AvatarTextsView) holder.getView(R.id.atv0);

        // The flags are read again on every bind, so follow changes made elsewhere after the feed
        // loaded still show. A topic only gets focusedByMe. Any other target is treated as a user
        // and also gets focusingMe.
        if (feed.focus.type == Focus.Type.TOPIC) {
            feed.focus.focusedByMe = FocusDataPatch.getInstance().isTopicFocused(feed.focus.targetId);
        } else {
            feed.focus.focusedByMe = FocusDataPatch.getInstance().isUserFocusedByMe(feed.focus.targetId);
            feed.focus.focusingMe = FocusDataPatch.getInstance().isUserFocusingMe(feed.focus.targetId);
        }

        // The refreshed flags and the fragment's http go to FocusCommon, which fills the avatar
        // view.
        FocusCommon.atvSetData(getCtx(), atv0, feed.focus, fragment.http);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.row_feed_focus;
    }
}
