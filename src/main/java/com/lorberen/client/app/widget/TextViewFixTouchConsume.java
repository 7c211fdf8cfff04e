/*
 * TextView whose links stay clickable while touches elsewhere pass up to the parent. onTouchEvent
 * clears linkHit, runs the normal TextView handling, which hands the event to the movement method,
 * and then returns linkHit instead of TextView's own result. LocalLinkMovementMethod sets linkHit
 * when a down or an up lands on a ClickableSpan. The two only work as a pair: with any other
 * movement method, linkHit stays false and every touch is reported as unconsumed.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 文字中的链接可以点击，点在链接以外的地方时不消费触摸事件，
 * 这样所在行（或父 View）的点击事件仍然有效
 * (TextView 设置 LinkMovementMethod 后会变为 clickable，吞掉整个点击)
 */
public class TextViewFixTouchConsume extends TextView {

    /**
     * 本次触摸是否落在链接上，由 LocalLinkMovementMethod 设置
     */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset for each event, so a hit recorded on an earlier event never carries over into this
        // one.
        linkHit = false;
        super.onTouchEvent(event);
        // Returning false on a down means this view gets no further events of that gesture, so the
        // parent's click handling takes over.
        return linkHit;
    }

    /**
     * 只处理落在 ClickableSpan 上的点击，其他触摸返回 false
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * A single lazily created instance; it holds no per-view state, so one object serves every
         * TextView.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch into layout coordinates by removing the total padding
                // (compound drawables included) and adding the scroll, so the offset lookup
                // matches scrolled text.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                // 点在行尾空白处时不算点中链接
                if (links.length != 0 && x <= layout.getLineRight(line)) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        // On a down the link is only highlighted by selecting its span; the click
                        // itself fires on the up.
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                Selection.removeSelection(buffer);
                // Touch still handles scrolling, but false is returned whatever it reports, so
                // linkHit stays false.
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // Moves and other actions go to Touch; the outer onTouchEvent ignores this result and
            // returns linkHit.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
