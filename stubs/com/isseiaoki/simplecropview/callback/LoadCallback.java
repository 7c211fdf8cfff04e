// Stand-in for the isseiaoki SimpleCropView library (not served by any registry): only the members this app calls.
package com.isseiaoki.simplecropview.callback;

/**
 * Result of CropImageView.load(uri).execute(..), on the main thread.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
