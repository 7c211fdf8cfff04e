/*
 * Builds a styled CharSequence in one SpannableStringBuilder, tracking the range of the most
 * recent append so setForegroundColor colours only that piece. Images go in as a single space
 * covered by AlignImageSpan, a ReplacementSpan that enlarges the line metrics when the image is
 * taller than the text and draws the drawable at an offset chosen by the align constant. create
 * hands out the live builder, so appending after it still changes the returned text.
 */
package com.lorberen.client.app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;

import com.lorberen.client.app.WeplantApplication;

/**
 * 拼接带样式的文字。样式方法作用于最后一次 append 的部分，如：
 * new SpanUtils().append("a").setForegroundColor(red).appendImage(res, ALIGN_CENTER).create()
 */
public class SpanUtils {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_TOP = 3;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * 最后一部分的起止位置
     */
    private int lastStart;
    private int lastEnd;

    public SpanUtils append(CharSequence text) {
        // Recording the start before and the end after the append is what lets the next style call
        // target just this text.
        lastStart = builder.length();
        builder.append(text);
        lastEnd = builder.length();
        return this;
    }

    /**
     * 文字后加换行
     */
    public SpanUtils appendLine(CharSequence text) {
        lastStart = builder.length();
        // The newline falls inside the recorded range, so a later colour call covers it too.
        builder.append(text).append("\n");
        lastEnd = builder.length();
        return this;
    }

    /**
     * 插入图片，大小为图片本身的尺寸
     *
     * @param align ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER 或 ALIGN_TOP
     */
    public SpanUtils appendImage(int drawableRes, int align) {
        Drawable drawable = ContextCompat.getDrawable(WeplantApplication.getInstance(), drawableRes);
        // A Drawable measures and draws from its bounds, so they are set to the intrinsic size
        // here; the span's width and height both come from them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        lastStart = builder.length();
        // The space is the one placeholder character that the ReplacementSpan measures and draws
        // over in place of a glyph.
        builder.append(" ");
        lastEnd = builder.length();
        builder.setSpan(new AlignImageSpan(drawable, align), lastStart, lastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 最后一部分的文字颜色
     */
    public SpanUtils setForegroundColor(int color) {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, which lands at the span's end, from
        // taking on this colour.
        builder.setSpan(new ForegroundColorSpan(color), lastStart, lastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    /**
     * 按 align 与文字行对齐的图片
     */
    private static class AlignImageSpan extends ReplacementSpan {
        private final Drawable drawable;
        private final int align;

        AlignImageSpan(Drawable drawable, int align) {
            this.drawable = drawable;
            this.align = align;
        }

        /**
         * When fm is given, copies the paint's metrics and, only for an image taller than descent
         * minus ascent, moves ascent and descent so the line reserves its height; e.g. ascent -30,
         * descent 10 and a 60 px centered image give ascent -40, descent 20. The return value is
         * the advance width, the image's right bound.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int height = drawable.getBounds().height();
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
                fm.top = pfm.top;
                fm.bottom = pfm.bottom;
                int lineHeight = pfm.descent - pfm.ascent;
                // 图片比文字高时撑开行高
                if (height > lineHeight) {
                    if (align == ALIGN_TOP) {
                        fm.descent = pfm.ascent + height;
                    } else if (align == ALIGN_CENTER) {
                        fm.ascent = pfm.ascent - (height - lineHeight) / 2;
                        fm.descent = fm.ascent + height;
                    } else if (align == ALIGN_BASELINE) {
                        fm.ascent = -height;
                    } else {
                        fm.ascent = pfm.descent - height;
                    }
                    // top and bottom are widened so they never lie inside the new ascent to
                    // descent range.
                    fm.top = Math.min(fm.top, fm.ascent);
                    fm.bottom = Math.max(fm.bottom, fm.descent);
                }
            }
            return drawable.getBounds().right;
        }

        /**
         * y is the baseline and transY becomes the image's top edge; for ALIGN_CENTER with ascent
         * -30, descent 10 and a 20 px image, transY = y - 10 - 10 = y - 20, so the image spans y -
         * 20 to y, centred on the text's middle at y - 10.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int height = drawable.getBounds().height();
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int transY;
            if (align == ALIGN_TOP) {
                transY = y + pfm.ascent;
            } else if (align == ALIGN_CENTER) {
                transY = y + (pfm.ascent + pfm.descent) / 2 - height / 2;
            } else if (align == ALIGN_BASELINE) {
                transY = y - height;
            } else {
                transY = y + pfm.descent - height;
            }
            // save and restore keep the translation from leaking into whatever is drawn next on
            // the same canvas.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
