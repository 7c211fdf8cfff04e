// Stand-in for the Umeng social SDK (not served by any registry; sign-in and share are not rebuilt): only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share: a url or a drawable resource.
 */
public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    @Override
    public String toString() {
        return url != null ? url : "res:" + resId;
    }
}
