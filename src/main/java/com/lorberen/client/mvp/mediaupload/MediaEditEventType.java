package com.lorberen.client.mvp.mediaupload;

/**
 * 当Activity内MediaContainer内的Media被编辑的时候，触发对应的MediaEditEventType
 * 触发的方式有三种：
 *     添加新的MediaItem
 *     删除MediaItem
 *     上下左右移动MediaItem
 */
public enum MediaEditEventType {
    /**
     * Code using ordinal() would change meaning if these constants were reordered.
     */
    ADD,
    DELETE,
    MOVE
}
