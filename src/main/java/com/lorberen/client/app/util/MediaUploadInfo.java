/*
 * Holds one media item's size, its local and compressed paths, and its uploaded URL.
 */
package com.lorberen.client.app.util;

public class MediaUploadInfo {
    public int w;   // 宽
    public int h;   // 高
    public String mediaPath = "";
    public String compressedPath = "";
    public String url    = "";
}
