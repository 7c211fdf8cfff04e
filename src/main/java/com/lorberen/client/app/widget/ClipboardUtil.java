/*
 * Static helpers over the system ClipboardManager. They read the primary clip as text, copy a
 * string as a plain-text clip, paste into an EditText and check whether the clip holds non-empty
 * text.
 */
package com.lorberen.client.app.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

public class ClipboardUtil {

    private static ClipboardManager getClipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static CharSequence getText(Context context) {
        ClipboardManager clip = getClipboard(context);
        return clip.getText();
    }

    public static void copy(Context context, String text) {
        ClipboardManager clip = getClipboard(context);
        ClipData clipData = ClipData.newPlainText("data", text);
        clip.setPrimaryClip(clipData);
    }

    /**
     * With isTrim, "a b\nc" becomes "abc"; only spaces and \n are removed, while tabs and \r stay.
     * A null or empty clip leaves the EditText untouched. Pasting replaces the field's whole text
     * rather than inserting at the cursor.
     */
    public static void paste(Context context, EditText editText, boolean isTrim) {
        CharSequence clipContent = getText(context);
        // 把空格,换行符去掉
        if (isTrim && clipContent != null) {
            clipContent = clipContent.toString().replace(" ", "").replace("\n", "");
        }

        // 若粘贴板的内容不为空
        if (clipContent != null && clipContent.length() > 0) {
            editText.setText(clipContent);
        }
    }

    /**
     * Null and a zero-length clip both count as no text.
     */
    public static boolean hasText(Context context) {
        CharSequence clipContent = getText(context);
        if (clipContent == null || clipContent.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

}
