/*
 * Wraps an existing view in a FrameLayout placed at the same index in the view's parent. The
 * original view stays hidden as child 0 and an inflated overlay sits above it as child 1, with the
 * same size and padding. detach reverses this, restoring the original layout params and
 * visibility. Calling attach on a view that is already wrapped returns the existing overlay
 * instead of wrapping it again.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorberen.client.R;

/**
 * 把子View嵌进新View中, 实现给子View包装新功能, 例如Loading, 删除按钮等
 */
public class EmbedView extends FrameLayout {
    private ViewGroup.LayoutParams mOriginalParams;

    public EmbedView(Context context) {
        super(context);
    }

    /**
     * will remove original view, and hide original view
     */
    public static <T extends View> T attach(View v, int layoutId) {
        // Uses the measured size, which is 0 before the view has been measured, giving an overlay
        // of zero size.
        return attach(v, v.getMeasuredWidth(), v.getMeasuredHeight(), layoutId);
    }

    public static <T extends View> T attach(View v, int child_w, int child_h, int layoutId) {
        // When the view is already wrapped, layoutId is ignored and child 1 is returned as T.
        if (v.getParent() instanceof EmbedView) {
            ViewGroup parent = (ViewGroup) v.getParent();
            return (T) parent.getChildAt(1);
        }

        final Context context = v.getContext();
        EmbedView vt = new EmbedView(context);
        // Inflated with vt as parent but not attached, so addView can give it the child's exact
        // size.
        View content = LayoutInflater.from(context).inflate(layoutId, vt, false);
        return (T) vt._attach(v, child_w, child_h, content);
    }

    private View _attach(View v, int child_w, int child_h, View content) {
        ViewGroup parent = (ViewGroup) v.getParent();
        // The index is read before removal so the wrapper takes the same slot.
        int idx = parent.indexOfChild(v);
        parent.removeView(v);
        // The original params are kept for detach. The wrapper gets plain LayoutParams of the
        // given size, so margins or weights are not carried over.
        mOriginalParams = v.getLayoutParams();
        addView(v, child_w, child_h);
        // INVISIBLE rather than GONE, so the view keeps its size inside the frame.
        v.setVisibility(INVISIBLE);
        addView(content, child_w, child_h);
        content.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        parent.addView(this, idx, new ViewGroup.LayoutParams(child_w, child_h));
        return content;
    }

    public static View detach(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent instanceof EmbedView) {
            return ((EmbedView) parent).detach();
        }
        return null;
    }

    public View detach() {
        // With fewer than two children the wrapper is incomplete, and null is returned.
        if (getChildCount() < 2) return null;
        View v = getChildAt(0);
        ViewGroup p = (ViewGroup) getParent();
        int idx = p.indexOfChild(this);
        removeView(v);
        // Falls back to the view's current params when none were saved.
        p.addView(v, idx, mOriginalParams != null ? mOriginalParams : v.getLayoutParams());
        p.removeView(this);
        v.setVisibility(VISIBLE);
        return v;
    }

    public static ProgressBar attachWaiting(View v) {
        // The cast to ProgressBar depends on the root of pb_waiting being a ProgressBar.
        return attach(v, R.layout.pb_waiting);
    }
}
