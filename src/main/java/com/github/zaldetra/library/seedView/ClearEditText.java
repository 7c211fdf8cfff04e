/*
 * An EditText that, once constructed, shows a clear icon in the right compound-drawable slot only
 * while it has focus and holds text, and empties itself when a touch is released over that icon.
 * Every constructor calls init, which picks the icon and then calls updateClearIcon; the text and
 * focus callbacks call updateClearIcon again to add or drop the icon. The touch handler finds the
 * icon by hit-testing the right padding strip rather than the drawable's own bounds.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有焦点且有内容时在右侧显示清除图标，点击图标清空内容
 * 图标取 XML 中的 drawableRight，未设置时用系统的清除图标
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Held here because the right slot is swapped between this drawable and null, so the slot
     * alone would lose it while hidden.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the XML
        // drawableRight.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // The system icon is large, so it is scaled to about the text size.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        } else if (clearDrawable.getBounds().isEmpty()) {
            // setCompoundDrawables uses bounds as given, so a drawable with empty bounds would
            // draw nothing; the intrinsic size fills them in.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        // init runs after the super constructor, which may already have set text.
        if (clearDrawable == null) {
            return;
        }
        // A focused but empty field shows no icon; typing one character makes onTextChanged show
        // it.
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] ds = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled, so the press still reaches super; a non-null right slot
        // means the icon is currently showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area is the right padding strip that holds the drawable.
            int iconLeft = getWidth() - getTotalPaddingRight();
            // For example, width 600, total right padding 80 and right padding 16 give a hit strip
            // from x 520 to 584.
            int iconRight = getWidth() - getPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                // Returning true consumes the release so super does not also act on it; the
                // emptied text hides the icon through onTextChanged.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
