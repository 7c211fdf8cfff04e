/*
 * Mutable holder of four public int fields; the copy constructor delegates to the four-argument
 * one, so later edits to the copy leave the source untouched.
 */
package com.lorberen.client.app.util;

import java.io.Serializable;

/**
 * 位置 + 尺寸（像素），可随 Intent 传递
 */
public class Rectangle implements Serializable {

    public int left;
    public int top;
    public int width;
    public int height;

    public Rectangle() {
    }

    public Rectangle(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public Rectangle(Rectangle copy) {
        this(copy.left, copy.top, copy.width, copy.height);
    }
}
