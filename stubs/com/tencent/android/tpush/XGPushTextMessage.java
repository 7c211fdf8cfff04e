// Stand-in for the Tencent XG push SDK (not served by any registry; push is not rebuilt): only the members this app calls.
package com.tencent.android.tpush;

/**
 * A pass-through (text) message; customContent is the JSON the sender attached.
 */
public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent="
                + customContent + "]";
    }
}
