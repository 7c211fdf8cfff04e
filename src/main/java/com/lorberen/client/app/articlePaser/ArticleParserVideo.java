/*
 * Base for video pages: the body becomes a new div wrapping a div.content that holds the page's
 * first video element. isVideo records whether that succeeded. The poster is the subclass's
 * getPosterSrc when non-empty, else the video's own poster attribute. With neither, or with no
 * video at all, contentElement stays null and init fails.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public abstract class ArticleParserVideo extends ArticleCrawlerModel.Parser {
    public static final String TAG = "ArticleParserVideo";

    protected boolean isVideo;

    @Override
    public Elements getTextElementsNotEmpty() { return new Elements(); }

    protected Element makeVideoElement(Document doc) {
        Elements videos = doc.getElementsByTag("video");
        if (CollectionUtil.isEmpty(videos))
            return null;

        Element video = videos.get(0);

        String poster = getPosterSrc();
        // getPosterSrc must return a non-null string, since its length is read directly.
        if (poster.length() == 0) {
            poster = video.attr("poster");
            if (StringUtil.isEmpty(poster))
                return null;
        }

        video.attr("poster", poster);
        // Dropping class and style removes the page's own layout rules; controls is then set so
        // the player shows its buttons.
        video.removeAttr("class");
        video.removeAttr("style");
        video.attr("controls", "controls");
        L.d(TAG, String.format(Locale.getDefault(), "poster=[%s], src=[%s]", poster, video.attr("src")));

        Element div = new Element(Tag.valueOf("div"), "http://app.example");
        Element content = new Element(Tag.valueOf("div"), "http://app.example");
        content.addClass("content");
        // jsoup's appendChild moves the video out of doc into the new wrapper.
        content.appendChild(video);
        div.appendChild(content);
        return div;
    }

    @Override
    public void initContentElement() {
        contentElement = makeVideoElement(this.doc);
        isVideo = contentElement != null;
    }

    protected String getPosterSrc() { return ""; }

    @Override
    public boolean isSupportEditText() { return false; }
}
