/*
 * Sets the badge on one tab of a SlidingTabLayout, found by its child index in the tab strip and
 * then by its R.id.tv_tab view.
 */
package com.lorberen.client.app.util;

import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeCheckedTextView;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.zhy.utils.L;

public class TabBadge {
    public static final int BADGE_SHOW_CIRCLE = -1;

    public static final int BADGE_HIDDEN = 0;

    /**
     * @param badgeNum  取值: -1 BADGE_SHOW_CIRCLE 显示小圆点；
     *                  0 BADGE_HIDDEN 隐藏；
     *                  >0 显示数字
     */
    public static void setBadge(SlidingTabLayout tabLayout, int tabIndex, int badgeNum) {
        View tabView = tabLayout.getTabStrip().getChildAt(tabIndex);
        // An index with no tab view does nothing.
        if (tabView == null) {
            return;
        }
        BGABadgeCheckedTextView badgeView = (BGABadgeCheckedTextView) tabView.findViewById(R.id.tv_tab);
        if (badgeNum == BADGE_HIDDEN) {
            badgeView.hiddenBadge();
        } else if (badgeNum == BADGE_SHOW_CIRCLE) {
            badgeView.showCirclePointBadge();
        } else if (badgeNum > 0) {
            // For example, 5 shows the text "5". Values below -1 reach the last branch and leave
            // the badge as it was.
            badgeView.showTextBadge("" + badgeNum);
        } else {
            L.e("TabBadge", "setBadge() number is invalid !!");
        }
    }
}
