// Stand-in for the me.iwf PhotoPicker library, a fork (not served by any registry): only the members this app calls.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens {@link PhotoPagerActivity} to page through local photos. When photos are deleted there,
 * the remaining paths come back in {@link PhotoPicker#KEY_SELECTED_PHOTOS} for
 * {@link #REQUEST_CODE}.
 */
public class PhotoPreview {
    public static final int REQUEST_CODE = 666;

    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> mPhotos = new ArrayList<>();
        private int mCurrentItem = 0;
        private boolean mShowDeleteButton = true;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            mPhotos = photoPaths;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            mShowDeleteButton = showDeleteButton;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_PHOTOS, mPhotos);
            intent.putExtra(EXTRA_CURRENT_ITEM, mCurrentItem);
            intent.putExtra(EXTRA_SHOW_DELETE, mShowDeleteButton);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
