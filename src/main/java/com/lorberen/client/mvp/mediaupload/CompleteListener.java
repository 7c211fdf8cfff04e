/*
 * Single callback with no arguments that signals something has finished.
 */
package com.lorberen.client.mvp.mediaupload;

public interface CompleteListener {
    void onComplete();
}
