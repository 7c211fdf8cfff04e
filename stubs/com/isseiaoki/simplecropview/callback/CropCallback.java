// Stand-in for the isseiaoki SimpleCropView library (not served by any registry): only the members this app calls.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Result of CropImageView.crop(uri).execute(..), on the main thread.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
