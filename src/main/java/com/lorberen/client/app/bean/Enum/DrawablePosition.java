package com.lorberen.client.app.bean.Enum;

/**
 * DrawablePosition defined TextView's four drawable position
 */
public enum DrawablePosition {
    /**
     * Declared as left, top, right, bottom, so ordinal() runs 0 to 3 in that order.
     */
    LEFT, TOP, RIGHT, BOTTOM
}
