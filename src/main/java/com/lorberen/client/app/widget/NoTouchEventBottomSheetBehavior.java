/*
 * A bottom sheet behaviour that refuses every touch, so users cannot drag the sheet; it can still
 * be moved from code through the inherited state methods.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoTouchEventBottomSheetBehavior extends BottomSheetBehavior {
    public NoTouchEventBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 下滑操作的效果 touch 事件完全不可见
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        // Returning false here as well means the behaviour never consumes a touch, so each event
        // goes on to the sheet's own views.
        return false;
    }
}
