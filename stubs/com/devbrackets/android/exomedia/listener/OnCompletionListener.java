// Stand-in for the devbrackets ExoMedia library (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/**
 * Playback reached the end of the media.
 */
public interface OnCompletionListener {
    void onCompletion();
}
