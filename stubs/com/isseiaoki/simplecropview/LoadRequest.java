// Stand-in for the isseiaoki SimpleCropView library (not served by any registry): only the members this app calls.
package com.isseiaoki.simplecropview;

import android.net.Uri;

import com.isseiaoki.simplecropview.callback.LoadCallback;

/**
 * Decodes an image off the main thread and shows it in the crop view.
 */
public class LoadRequest {
    private final CropImageView mView;
    private final Uri mSourceUri;

    LoadRequest(CropImageView view, Uri sourceUri) {
        mView = view;
        mSourceUri = sourceUri;
    }

    public void execute(LoadCallback callback) {
        mView.loadAsync(mSourceUri, callback);
    }
}
