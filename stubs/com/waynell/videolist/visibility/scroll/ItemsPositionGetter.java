// Stand-in for the waynell VideoListPlayer visibility library (not served by any registry): only the members this app calls.
package com.waynell.videolist.visibility.scroll;

import android.view.View;

/**
 * The adapter positions on screen and their item views.
 */
public interface ItemsPositionGetter {
    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    /**
     * Null when the position has no view laid out.
     */
    View findViewByPosition(int position);

    /**
     * Height of the list; item tops and bottoms are relative to it.
     */
    int getListHeight();
}
