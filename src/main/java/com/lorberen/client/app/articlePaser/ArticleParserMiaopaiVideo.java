/*
 * Video parser that takes its poster from the data-url of the first video_img element and its
 * title from the first vid_p1 text, falling back to the document title. After the base class
 * builds the video wrapper, it strips the inline style of the first styled video inside it.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.select.Elements;

public class ArticleParserMiaopaiVideo extends ArticleParserVideo {
    @Override
    public String getTitle() {
        String title = doc.title();

        Elements videoPlayer = doc.getElementsByClass("vid_p1");
        if (!CollectionUtil.isEmpty(videoPlayer) && videoPlayer.get(0).hasText()) {
            title = videoPlayer.get(0).text();
        }
        return title;
    }

    @Override
    protected String getPosterSrc() {
        // "" when no video_img matches, which makes the base class fall back to the video's own
        // poster attribute.
        return getAttrByClass(doc, "video_img", 0, "data-url");
    }

    @Override
    public void initContentElement() {
        super.initContentElement();
        if (contentElement == null) return;

        Elements videoElements = getElementsByTagAndAttr(contentElement, "video", "style");
        if (CollectionUtil.isEmpty(videoElements))
            return;

        videoElements.get(0).removeAttr("style");
    }
}
