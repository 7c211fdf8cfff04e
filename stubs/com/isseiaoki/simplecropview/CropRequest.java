// Stand-in for the isseiaoki SimpleCropView library (not served by any registry): only the members this app calls.
package com.isseiaoki.simplecropview;

import android.net.Uri;

import com.isseiaoki.simplecropview.callback.CropCallback;

/**
 * Cuts the part of the source image under the crop frame, off the main thread.
 */
public class CropRequest {
    private final CropImageView mView;
    private final Uri mSourceUri;

    CropRequest(CropImageView view, Uri sourceUri) {
        mView = view;
        mSourceUri = sourceUri;
    }

    public void execute(CropCallback callback) {
        mView.cropAsync(mSourceUri, callback);
    }
}
