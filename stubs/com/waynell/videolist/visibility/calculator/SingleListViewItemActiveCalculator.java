// Stand-in for the waynell VideoListPlayer visibility library (not served by any registry): only the members this app calls.
package com.waynell.videolist.visibility.calculator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.waynell.videolist.visibility.scroll.ItemsPositionGetter;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

/**
 * Keeps one item active: the most visible one on screen. At rest the most visible item is made
 * active (the previous one is deactivated first); while the list scrolls the active item is only
 * deactivated, once another item has become more visible.
 */
public class SingleListViewItemActiveCalculator {

    private final ItemsProvider itemsProvider;
    private final ItemsPositionGetter positionGetter;

    /**
     * Adapter position of the active item, -1 when there is none.
     */
    private int activePosition = -1;

    public SingleListViewItemActiveCalculator(ItemsProvider itemsProvider, ItemsPositionGetter positionGetter) {
        this.itemsProvider = itemsProvider;
        this.positionGetter = positionGetter;
    }

    public void onScrolled(int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollStateIdle();
            return;
        }
        if (activePosition >= 0 && getMostVisiblePosition() != activePosition) {
            deactivateCurrent();
        }
    }

    public void onScrollStateIdle() {
        int position = getMostVisiblePosition();
        if (position == activePosition) {
            return;
        }
        deactivateCurrent();
        if (position >= 0) {
            activePosition = position;
            itemsProvider.getListItem(position).setActive(getViewAt(position), position);
        }
    }

    private void deactivateCurrent() {
        if (activePosition < 0) {
            return;
        }
        int position = activePosition;
        activePosition = -1;
        itemsProvider.getListItem(position).deactivate(getViewAt(position), position);
    }

    /**
     * The view of a visible position, null when it is off screen.
     */
    private View getViewAt(int position) {
        return positionGetter.findViewByPosition(position);
    }

    /**
     * The visible position with the largest visible share of its height; the upper one wins a tie.
     * -1 when nothing is on screen or there are no items.
     */
    private int getMostVisiblePosition() {
        int first = positionGetter.getFirstVisiblePosition();
        int last = positionGetter.getLastVisiblePosition();
        if (itemsProvider.listItemSize() == 0 || first < 0) {
            return -1;
        }
        int best = -1;
        float bestPercent = 0;
        for (int position = first; position <= last; position++) {
            float percent = getVisiblePercent(getViewAt(position));
            if (percent > bestPercent) {
                bestPercent = percent;
                best = position;
            }
        }
        return best;
    }

    private float getVisiblePercent(View view) {
        if (view == null || view.getHeight() == 0) {
            return 0;
        }
        int visible = Math.min(view.getBottom(), positionGetter.getListHeight()) - Math.max(view.getTop(), 0);
        return Math.max(visible, 0) / (float) view.getHeight();
    }
}
