/*
 * A TextView that centres the left compound drawable and the text together as one block. Gravity
 * is forced to left so layout starts at the left edge. onDraw then measures the block (longest
 * line, plus the left drawable and its padding) and shifts the canvas right by half the leftover
 * content width before TextView draws.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标与文字作为一个整体水平居中显示的 TextView
 * (普通 TextView 居中时，左侧的 compound drawable 会停在最左边)
 */
public class CenterTextView extends TextView {

    public CenterTextView(Context context) {
        this(context, null);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Because this runs after super, it overrides any gravity set in XML. onDraw depends on
        // the text being laid out from the left.
        super(context, attrs, defStyleAttr);
        // 文字靠左排版，绘制时再整体平移到中间
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bodyWidth = getTextWidth();
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            bodyWidth += drawables[0].getBounds().width() + getCompoundDrawablePadding();
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 300px of content width, 120px of text and a 24px icon with 8px padding give a
        // bodyWidth of 152 and a dx of 74.
        float dx = (available - bodyWidth) / 2;
        // When the block is as wide as the space or wider, dx ≤ 0 and the view draws unshifted, so
        // nothing is pushed past the left edge.
        if (dx > 0) {
            canvas.save();
            canvas.translate(dx, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * 最长一行文字的宽度
     */
    private float getTextWidth() {
        Layout layout = getLayout();
        if (layout == null) {
            // Before the first layout there is no Layout object, so the whole text is measured as
            // a single line.
            return getPaint().measureText(getText().toString());
        }
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }
}
