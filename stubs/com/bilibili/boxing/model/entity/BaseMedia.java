// Stand-in for the bilibili boxing library, a fork (not served by any registry): only the members this app calls.
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

/**
 * One chosen item: its MediaStore id and file path. The camera tile is id "camera" with an empty
 * path.
 */
public class BaseMedia implements Serializable {
    public static final String ID_CAMERA = "camera";

    private final String mId;
    private final String mPath;

    public BaseMedia(String id, String path) {
        mId = id;
        mPath = path;
    }

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }
}
