/*
 * An ImageSpan that centres its drawable on the text's vertical midline. getSize reports the span
 * width and, when font metrics are requested, spreads the line's ascent and descent evenly around
 * the font's centre so a taller image fits. draw then shifts the drawable so its middle lands on
 * the same midline.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

/**
 * 与所在行文字垂直居中的图片 span（ImageSpan 默认与基线/底部对齐）
 */
public class CenterImgSpan extends ImageSpan {

    public CenterImgSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // 图片比文字高时，把行高撑开并保持居中
            int fontHeight = pfm.descent - pfm.ascent;
            // Example: with ascent -30 and descent 10, fontHeight is 40 and center is -10. A
            // 60px-tall image gives half = 30, so ascent becomes -40 and descent becomes 20. The
            // line grows by 10 on each side.
            int center = pfm.ascent + fontHeight / 2;
            int half = Math.max(fontHeight, rect.height()) / 2;
            fm.ascent = center - half;
            fm.top = fm.ascent;
            fm.descent = center + half;
            fm.bottom = fm.descent;
        }
        // rect.right is the drawable's right bound. It equals the width only when the bounds start
        // at left 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字的中线在 y + (descent + ascent) / 2
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        // save/restore stops the translation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
