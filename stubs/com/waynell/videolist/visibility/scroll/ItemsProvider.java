// Stand-in for the waynell VideoListPlayer visibility library (not served by any registry): only the members this app calls.
package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem;

/**
 * The list items by adapter position.
 */
public interface ItemsProvider {
    ListItem getListItem(int position);

    int listItemSize();
}
