// Stand-in for the me.iwf PhotoPicker library, a fork (not served by any registry): only the members this app calls.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens {@link PhotoPickerActivity}; the chosen paths come back in the result extra
 * {@link #KEY_SELECTED_PHOTOS} (ArrayList&lt;String&gt;).
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_CAPTURE_SAVE_DIR = "CAPTURE_SAVE_DIR";
    static final String EXTRA_RESIZE_AFTER_CAPTURE = "RESIZE_AFTER_CAPTURE";

    static final int DEFAULT_MAX_COUNT = 9;

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int mPhotoCount = DEFAULT_MAX_COUNT;
        private boolean mShowGif = false;
        private String mCaptureSaveDir = "";
        private boolean mResizeAfterCapture = false;

        /**
         * At most this many photos can be chosen; 1 returns on the first tap.
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mPhotoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mShowGif = showGif;
            return this;
        }

        /**
         * Folder under Pictures that camera shots from the picker go to.
         */
        public PhotoPickerBuilder setCaptureSaveDir(String dirName) {
            mCaptureSaveDir = dirName;
            return this;
        }

        /**
         * Camera shots are shrunk in place (PhotoResize.resizeToPath) before they are returned.
         */
        public PhotoPickerBuilder enableResizeAfterCapture() {
            mResizeAfterCapture = true;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, mPhotoCount);
            intent.putExtra(EXTRA_SHOW_GIF, mShowGif);
            intent.putExtra(EXTRA_CAPTURE_SAVE_DIR, mCaptureSaveDir);
            intent.putExtra(EXTRA_RESIZE_AFTER_CAPTURE, mResizeAfterCapture);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
