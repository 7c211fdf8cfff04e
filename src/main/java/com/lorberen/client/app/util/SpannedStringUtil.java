/*
 * Builds and styles SpannableStrings. The new* methods wrap a string with one span over its whole
 * length, while colored, sized, bolded and italiced add a span over a start-inclusive,
 * end-exclusive range of a given SpannableString and return that same object, so calls can be
 * chained.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.Locale;

public class SpannedStringUtil {
    /**
     * colorId is a color resource id, resolved through the context's resources; newColored instead
     * takes the color value itself.
     */
    public static SpannableString newColoredId(Context context, int colorId, String before) {
        SpannableString spannableString = new SpannableString(before);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, before.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString newColored(int color, String before) {
        SpannableString spannableString = new SpannableString(before);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, before.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString newSized(int sizeDp, String str) {
        SpannableString spannableString = new SpannableString(str);
        // The true flag makes the size density-independent pixels rather than raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(sizeDp, true), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString colored(Context context, SpannableString spannableString, int colorId, int startIndex, int endIndex) {
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString sized(SpannableString str, int sizeDp, int startIndex, int endIndex) {
        str.setSpan(new AbsoluteSizeSpan(sizeDp, true), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    public static SpannableString sized(SpannableString str, int sizeDp) {
        // Sizes the whole text, from 0 to its length.
        return sized(str, sizeDp, 0, str.length());
    }

    public static SpannableString twoColoredId(Context context, String str, int firstColorId, int secondColorId, int startSecond) {
        SpannableString spannableString = SpannedStringUtil.newColoredId(context, firstColorId, str);

        // The second color span is set later, over the tail. For example, "Total: 5" with
        // startSecond 7 keeps "Total: " in the first color and "5" in the second.
        return SpannedStringUtil.colored(context, spannableString, secondColorId, startSecond, str.length());
    }

    public static SpannableString bolded(SpannableString spannableString, int start, int end) {
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString italiced(SpannableString spannableString, int start, int end) {
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString newUserLink(Context context, long uid, String title) {
        SpannableString spannedTitle = new SpannableString(title);
        // Locale.US keeps the uid in ASCII digits. For example, uid 42 and title "Ann" give <a
        // href="/user/42">Ann as the span's first argument.
        String href = String.format(Locale.US, "<a href=\"/user/%d\">%s", uid, title);
        spannedTitle.setSpan(new WeplantURLSpan(href, context), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannedTitle;
    }
}
