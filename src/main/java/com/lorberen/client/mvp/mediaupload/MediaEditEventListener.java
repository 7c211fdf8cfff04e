/*
 * Receives a media edit event with its type and two positions, from and to.
 */
package com.lorberen.client.mvp.mediaupload;

public interface MediaEditEventListener {
    void onMediaEditEvent(MediaEditEventType type, int from, int to);
}
