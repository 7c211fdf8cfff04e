// Stand-in for the me.iwf PhotoPicker library, a fork (not served by any registry): only the members this app calls.
package me.iwf.photopicker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import me.iwf.photopicker.utils.PhotoResize;

/**
 * Decodes local photos off the main thread into image views, keeping recent ones in memory.
 */
final class ImageLoader {
    private final LruCache<String, Bitmap> mCache;

    ImageLoader(int maxKb) {
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * A view that was given another path meanwhile (recycled) does not get this bitmap.
     */
    void load(final ImageView view, final String path, final int reqW, final int reqH) {
        final String key = path + "@" + reqW + "x" + reqH;
        view.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return PhotoResize.getBitmap(path, reqW, reqH);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                mCache.put(key, bitmap);
                if (key.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
