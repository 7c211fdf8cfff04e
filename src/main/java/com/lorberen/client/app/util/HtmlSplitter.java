/*
 * Splits an HTML fragment into an ordered list of rows, each either a run of HTML text or one
 * image, so text and images can be shown as separate items. The constructor runs the split once.
 * The split first strips a <br> that sits inside a <div> or <p>, then walks every tag in order
 * while keeping a stack of the tags still open. Each image cuts off the pending text row, and text
 * rows that follow an image are prefixed with the tags open at that point so their markup stays
 * balanced.
 */
package com.lorberen.client.app.util;

import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HtmlSplitter {

    public static final String TAG = "HtmlSplitter";

    public static final String PATTERN_TAG = "<[^>]+>";
    public static final String PATTERN_IMAGE_WIDTH = "(?:width|ow|w)=\"(\\d+)\"";
    /**
     * The [^t] keeps the h alternative from matching the tail of width=; in width="300" the h is
     * preceded by t and is skipped.
     */
    public static final String PATTERN_IMAGE_HEIGHT = "[^t](?:height|oh|h)=\"(\\d+)\"";
    public static final String PATTERN_IMAGE_SRC = "src=\"([^\"]*)\"";
    public static final String PATTERN_BR_IN_P = "<(?:div|p)>.*?(<br\\s*\\/?>)";

    public enum RowType {
        TEXT,
        IMAGE
    }

    /**
     * Inner, non-static class, so rows are created only through a splitter instance. For TEXT rows
     * the text holds HTML; for IMAGE rows it holds the src URL, and the size fields are used.
     */
    public class Row {
        public RowType type;
        public String text;

        public int imgWidth;
        public int imgHeight;

        /**
         * Position of the row in mRows, filled in after the split finishes.
         */
        public int index;

        public Row(String text, RowType type, int imgWidth, int imgHeight) {
            this.text = text;
            this.type = type;
            this.imgWidth = imgWidth;
            this.imgHeight = imgHeight;
        }
    }

    public ArrayList<Row> mRows = new ArrayList<>();

    public HtmlSplitter(String html) {
        doSplit(html);
    }

    private void appendRowText(String text) {
        mRows.add(new Row(text, RowType.TEXT, 0, 0));
    }

    private void appendRowImage(String imageUrl, int width, int height) {
        mRows.add(new Row(imageUrl, RowType.IMAGE, width, height));
    }

    private boolean doSplit(String html) {
        html = removeBrInP(html);

        List<ReUtil.MatchInfo> tagList = ReUtil.getMatchesByRepeat(PATTERN_TAG, html);
        Stack<String> syntaxStack = new Stack();
        ArrayList<String> prevSyntax = new ArrayList<>();

        int xStart = 0;

        for (ReUtil.MatchInfo tag : tagList) {
            // <br> tags are neither pushed nor used as cut points, so they stay inside the text
            // substrings.
            if (tag.string.startsWith("<br")) {
                continue;
            }
            if (tag.string.startsWith("<img")) {
                // 可能为图片
                if (xStart != tag.start) {
                    // 图片之间的文本
                    appendRowText(String.format("%s%s", StringUtil.join(prevSyntax, ""),
                            html.substring(xStart, tag.start)));
                }

                // 尝试提取高度、宽度
                ReUtil.MatchInfo width = ReUtil.getFirstMatch(PATTERN_IMAGE_WIDTH, tag.string);
                ReUtil.MatchInfo height = ReUtil.getFirstMatch(PATTERN_IMAGE_HEIGHT, tag.string);
                int w = 0, h = 0;
                // The size is kept only when both width and height are found; otherwise both stay
                // 0. Digit runs too long for an int make parseInt throw out of the constructor.
                if (ReUtil.isValid(width) && ReUtil.isValid(height)) {
                    w = Integer.parseInt(width.string);
                    h = Integer.parseInt(height.string);
                }

                // 提取URL
                ReUtil.MatchInfo src = ReUtil.getFirstMatch(PATTERN_IMAGE_SRC, tag.string);
                // An <img> without a src produces no row, yet xStart still moves past it, so the
                // tag also disappears from the text.
                if (ReUtil.isValid(src)) {
                    appendRowImage(src.string, w, h);
                }

                xStart = tag.end;
                // Snapshot of the open tags at this cut. For example, an image inside <b> makes
                // the following text row begin with <b>.
                prevSyntax = new ArrayList<>(syntaxStack);
            } else if (tag.string.startsWith("</")) {
                // A closing tag with no opener is logged and ignored, and the stack stays
                // unchanged.
                if (syntaxStack.isEmpty()) {
                    // 没有配对的标签
                    L.e(TAG, "stack is empty!!!");
                } else {
                    syntaxStack.pop();
                }
            } else {
                // Every other tag counts as an opener; closing tags pop by position and are not
                // checked against the opener's name.
                syntaxStack.push(tag.string);
            }
        }

        // 最末的文本
        if (xStart != html.length()) {
            appendRowText(String.format("%s%s", StringUtil.join(prevSyntax, ""),
                    html.substring(xStart)));
        }

        // Rows are numbered 0 to n-1 in document order.
        int index = 0;
        for (Row row : mRows) {
            row.index = index++;
        }

        return true;
    }

    /**
     * Image URLs come back in the order they appear in the HTML.
     */
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        for (Row row : mRows) {
            if (row.type == RowType.IMAGE) {
                urls.add(row.text);
            }
        }
        return urls;
    }

    /**
     * Empty input is returned unchanged. Otherwise capture group 1 is cleared, which is the first
     * <br> after an opening <div> or <p>.
     */
    public static String removeBrInP(String html) {
        if (StringUtil.isEmpty(html)) {
            return html;
        }

        return ReUtil.replaceGroupToBlank(html, PATTERN_BR_IN_P, 1);
    }
}
