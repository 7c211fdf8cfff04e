// Stand-in for the waynell VideoListPlayer visibility library (not served by any registry): only the members this app calls.
package com.waynell.videolist.visibility.items;

import android.view.View;

/**
 * An item that is told when it becomes the active (most visible) one and when it stops being it.
 * The position is the adapter position.
 */
public interface ListItem {
    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
