/*
 * Assembles a detached body for a video page instead of using a part of the page. That body holds
 * a hidden img for the poster and a video element whose src is copied from the page's player. Each
 * lookup in initContentElement returns early on failure, leaving contentElement null so init
 * fails. The poster image is exposed as the only image element. No text elements are offered, and
 * editing is reported as unsupported.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import java.util.Locale;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ArticleParserQQVideo extends ArticleCrawlerModel.Parser {
    public static final String TAG = "ArticleParserQQVideo";

    private Element hiddenImgElement;
    private String posterSrc = "";

    @Override
    public void initContentElement() {
        doc.setBaseUri("http://m.v.qq.com");

        Elements videoPosters = doc.getElementsByClass("tvp_poster_img");
        if (CollectionUtil.isEmpty(videoPosters))
            return;
        posterSrc = videoPosters.get(0).absUrl("data-pic");
        if (StringUtil.isEmpty(posterSrc))
            return;
        // Built before the player lookup, so getImageElements can still return the poster even
        // when no player is found and init fails.
        hiddenImgElement = makeImgElement(posterSrc);
        hiddenImgElement.attr("style", "display:none");

        Element video = doc.getElementById("tenvideo_video_player_0");
        if (video == null)
            return;
        String src = video.attr("src");
        L.d(TAG, String.format(Locale.getDefault(), "poster=[%s], src=[%s]", this.posterSrc, src));

        // These elements are created outside doc with their own fixed base URI, so nothing in the
        // page tree changes.
        contentElement = new Element(Tag.valueOf("div"), "http://app.example");
        Element innerContent = new Element(Tag.valueOf("div"), "http://app.example");
        innerContent.addClass("content");
        Element videoElement = new Element(Tag.valueOf("video"), "http://app.example");
        videoElement.attr("poster", this.posterSrc);
        videoElement.attr("src", src);
        videoElement.attr("controls", "");
        // The hidden img goes first and the video second inside the content div.
        innerContent.appendChild(hiddenImgElement);
        innerContent.appendChild(videoElement);
        contentElement.appendChild(innerContent);
    }

    @Override
    public String getTitle() {
        String title = getTextByClass(doc, "tvp_title", 0);
        if (StringUtil.isEmpty(title))
            title = doc.title();
        return title;
    }

    @Override
    public Elements getImageElements() {
        Elements elements = new Elements();
        if(hiddenImgElement != null)
            elements.add(hiddenImgElement);
        return elements;
    }

    private static Element makeImgElement(String src) {
        Element imgElement = new Element(Tag.valueOf("img"), "http://app.example");
        imgElement.attr("src", src);
        return imgElement;
    }

    @Override
    public Elements getTextElementsNotEmpty() { return new Elements(); }

    @Override
    public boolean isSupportEditText() { return false; }
}
