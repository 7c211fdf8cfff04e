// Stand-in for the devbrackets ExoMedia library (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/**
 * The media is ready to play.
 */
public interface OnPreparedListener {
    void onPrepared();
}
