/*
 * Renders HTML into a TextView so that every link, whether from the markup's anchors or found in
 * plain text, is carried by a WeplantURLSpan.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.lorberen.client.app.common.ImageTagHandler;

public class TextViewHtmlUtil {

    private TextViewHtmlUtil() {
        // The class has only static helpers, and the constructor throws to stop instances.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static SpannableString linkify(Context context, String source) {
        Spanned text = Html.fromHtml(source, null, new ImageTagHandler(context));
        // Anchors are read from the parsed text before Linkify runs, because addLinks drops
        // URLSpans already in the buffer.
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);
        SpannableString buffer = new SpannableString(text);
        Linkify.addLinks(buffer, Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        for (URLSpan span : buffer.getSpans(0, buffer.length(), URLSpan.class)) {
            int end = buffer.getSpanEnd(span);
            int start = buffer.getSpanStart(span);
            buffer.removeSpan(span);
            // Each span Linkify found is swapped for a WeplantURLSpan over the same range.
            buffer.setSpan(new WeplantURLSpan(span.getURL(), context), start, end, 0);
        }
        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            // The buffer copies the characters of text, so offsets read from text still fit it.
            buffer.setSpan(new WeplantURLSpan(span.getURL(), context), start, end, 0);
        }

        return buffer;
    }

    /**
     * @param source with <a> tags
     */
    public static void setHtml(String source, Context context, TextView textView) {
        textView.setText(linkify(context, source));
        // make <a>able
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtmlNoClickable(Context context, TextView textView, String source) {
        // Without LinkMovementMethod, taps are not passed to the link spans.
        textView.setText(linkify(context, source));
    }
}
