/*
 * Binds feed rows for the adapters hosted by an AbsPostFeedsFragment. Subclasses must set the
 * fragment field in their constructor before any bind, because every helper reads through it. Each
 * subclass calls convert first, which can start a preload near the end of the list and sets the
 * top divider. Each then calls setUserAndEvent to fill the author header. The largest allowed
 * image height is computed lazily from the list's measured height and then cached.
 */
package com.lorberen.client.app.fragment;

import android.content.Context;
import android.content.Intent;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;

import java.util.Locale;

/**
 * Delegate Adapter 的基类
 */

class FeedItemViewDelegateBase {
    public static final String TAG = "FeedItemViewDelegateBase";
    /**
     * Preload fires only when position plus this offset equals the feed count exactly. With 30
     * feeds, binding position 22 triggers it once.
     */
    public static final int SCROLL_PRELOAD_OFFSET = 8;

    protected AbsPostFeedsFragment fragment;

    protected Context getCtx() {
        return fragment.getContext();
    }

    protected final int getScreenWidth() {
        return ScreenTool.getScreenWidth(fragment.getActivity());
    }

    /**
     * Zero means not yet computed. A result of zero or less is recomputed on the next call, so a
     * read before the list is measured does not stick.
     */
    private int IMAGE_MAX_HEIGHT;

    protected final int getImageMaxHeight() {
        if (IMAGE_MAX_HEIGHT <= 0) {
            // 列表可见高度减去 100dp
            IMAGE_MAX_HEIGHT = fragment.getRecyclerView().getMeasuredHeight()
                    - DensityUtils.dp2px(getCtx(), 100);
        }
        return IMAGE_MAX_HEIGHT;
    }

    protected void setUserAndEvent(ViewHolder holder, Feed feed) {
        AvatarTextsView atv = holder.getView(R.id.atv);

        // Single-item timeline mode hides the top divider, avatar and focus button. This runs
        // after convert, so it overrides the divider visibility set there.
        if (fragment.provideType() == FeedModuleType.TIMELINE_SINGLE) {
            holder.setVisible(R.id.divider_list_top, false);
            atv.hideAvatar();
            atv.showFocusButton(false);
        }

        // Advertisement feeds use name as the title, and all others use title.
        String title = feed.advertise == null ? feed.title : feed.name;
        String subTitle = "";

        // A zero timestamp leaves the subtitle empty, so a location-only subtitle begins with the
        // four spaces.
        if (feed.timestamp != 0)
            subTitle = StringUtil.tsToHuman(feed.timestamp);

        if (!StringUtil.isEmpty(feed.location)) {
            subTitle = subTitle + "    " + feed.location;
        }

        FocusCommon.atvSetDataEx(getCtx(), atv, feed.uid, title, subTitle, fragment.http
                , fragment.provideType() != FeedModuleType.TIMELINE_SINGLE // 从单个微资讯进入不显示关注按钮
        );
    }

    /**
     * 有父 Fragment 时由父 Fragment 启动，否则由 Activity 启动。
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment.getParentFragment() == null) {
            fragment.getActivity().startActivityForResult(intent, requestCode);
        } else {
            fragment.getParentFragment().startActivityForResult(intent, requestCode);
        }
    }

    protected BaseActivity getBaseActivity() {
        // Assumes the host activity is a BaseActivity.
        return (BaseActivity) fragment.getActivity();
    }

    public void convert(ViewHolder holder, Feed feed, int pos) {
        L.d(TAG, String.format(Locale.getDefault(), "convert (pos = %d)", pos));

        if (pos + SCROLL_PRELOAD_OFFSET == fragment.getFeeds().size()) {
            fragment.preLoadMoreData();
        }

        // Holders are reused, so visibility is set on every bind, and only the first row shows the
        // divider.
        holder.setVisible(R.id.divider_list_top, pos == 0);
    }
}
