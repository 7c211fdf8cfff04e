// Stand-in for the me.relex photodraweeview library (not served by any registry): only the members this app calls.
package me.relex.photodraweeview;

import android.view.View;

/**
 * A single tap on the view; x and y are in view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
