/*
 * A ViewPager whose two touch entry points catch IllegalArgumentException thrown by the
 * superclass, print it, and return false instead of letting it propagate.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片可以双指缩放的 ViewPager
 * 缩放手势中 ViewPager 会因 pointerIndex out of range 抛出 IllegalArgumentException，这里吞掉，当作未处理
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false from intercept leaves the gesture with the child, for example the
            // zooming image. Returning false from onTouchEvent marks the event as unhandled.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
