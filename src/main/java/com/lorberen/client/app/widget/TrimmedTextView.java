/*
 * Fits text into a set number of lines and puts a small icon span after it, cutting the text and
 * adding an ellipsis when it would overflow. Line counts come from a StaticLayout measured at the
 * width passed to initWidth minus horizontal padding. initWidth should therefore be called with
 * the real width before setTextWithEndIcon, since every measurement uses it. The line limit comes
 * from the TextView on API 16 and up, and otherwise from mMaxLines, which setMaxLines keeps in
 * step.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动截取文本 显示为xx行
 */
public class TrimmedTextView extends TextView {

    // the width initially committed to when rendering
    private int initWidth = 0;

    // 最多显示行数
    private int mMaxLines = 4;

    public TrimmedTextView(Context context) {
        super(context);
    }

    public TrimmedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A copy is kept because getMaxLines is only read on API 16 and up; older versions use this
     * field.
     */
    @Override
    public void setMaxLines(int mMaxLines) {
        this.mMaxLines = mMaxLines;
        super.setMaxLines(mMaxLines);
    }

    public void initWidth(int width) {
        initWidth = width;
    }

    /**
     * An iconId of 0 sets the text as given, with no trimming even if it exceeds the line limit.
     */
    public void setTextWithEndIcon(CharSequence text, @DrawableRes int iconId) {

        if (iconId == 0) {
            setText(text);
            return;
        }

        //类似一个空格的字符
        SpannableString spannableString = new SpannableString(" ");
        // The one-space string carries the CenterImgSpan, so the icon takes the place of a single
        // character.
        spannableString.setSpan(new CenterImgSpan(getContext(), iconId), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        final String ellipsis = "...";

        final String orig = text.toString();

        int maxLines = Build.VERSION.SDK_INT >= 16 ? getMaxLines() : mMaxLines;

        String textToSet = orig;
        Layout layout = createWorkingLayout(orig);
        if (layout.getLineCount() > maxLines) {

            // 直接截取最后一行
            textToSet = orig.substring(0, layout.getLineEnd(maxLines - 1)).trim();
            //添加结尾图片
            /**
             * 添加...之后，可能导致行数增加，所以继续判断
             */
            Layout l = createWorkingLayout(textToSet + ellipsis + spannableString);
            // Removes one character at a time until text, ellipsis and icon fit within maxLines,
            // stopping when the text is empty.
            while (l.getLineCount() > maxLines) {

                int lastIndex = textToSet.length() - 1;
                if (lastIndex == -1) {
                    break;
                }
                //删除最后一个字符
                textToSet = textToSet.substring(0, lastIndex);
                l = createWorkingLayout(textToSet + ellipsis + spannableString);
            }

            textToSet = textToSet + ellipsis;
            textToSet = textToSet + spannableString;
        } else {

            //添加结尾
            textToSet = textToSet + spannableString;
        }


        // textToSet is a String, so the icon span joined above only as a plain space; the append
        // below adds the span itself after it.
        setText(textToSet);

        //添加新的图标
        append(spannableString);

        //设置为可以点击
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Create a layout that we work with, based on the provided text
    private Layout createWorkingLayout(String workingText) {
        Layout layout;
        // Line spacing getters are only read on API 16 and up; older versions measure with default
        // spacing 1.0 and 0.0.
        if (Build.VERSION.SDK_INT >= 16)
            layout = new StaticLayout(workingText,
                    getPaint(),
                    initWidth - getPaddingRight() - getPaddingLeft(),
                    Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(),
                    getLineSpacingExtra(),
                    false);
        else
            layout = new StaticLayout(workingText,
                    getPaint(),
                    initWidth - getPaddingRight() - getPaddingLeft(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false);

        return layout;
    }
}
