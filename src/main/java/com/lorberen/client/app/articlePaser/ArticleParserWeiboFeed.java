/*
 * Extracts a reposted mobile Weibo post by overriding the video parser's hooks for content, title,
 * text blocks, images and author. initContentElement must run before the other methods. It first
 * lets the base class choose the content. For video posts it then strips links and moves the
 * weibo-text block in front of the video. For other posts it replaces the content with the first
 * weibo-og element. The title, text blocks and edit support are all read from the content element
 * chosen there.
 */
package com.lorberen.client.app.articlePaser;

import android.net.Uri;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import java.util.Locale;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 微博（移动端手机版）
 */
public class ArticleParserWeiboFeed extends ArticleParserVideo {
    public static final String TAG = "ArticleParserWeiboFeed";

    /**
     * Set only when the text block was moved in front of the video, so later calls read it at
     * child index 0 instead of searching the document again.
     */
    private boolean videoPrependText;

    @Override
    public boolean isSupportEditText() {
        // In the non-video case this runs createTextElements, which strips links from the
        // weibo-detail block as a side effect.
        return getTextElementsNotEmpty().size() > 0;
    }

    @Override
    public String getTitle() {
        // The title comes from the current content element, so its value depends on whether
        // initContentElement has already swapped or prepended content.
        String text = contentElement.text();
        if (!StringUtil.isEmpty(text)) {
            return StringUtil.extractTitle(text, 64);
        }
        return doc.title();
    }

    @Override
    public Elements getTextElementsNotEmpty() {
        if (isVideo && videoPrependText) {
            Elements ret = new Elements();
            ret.add(contentElement.child(0));
            return ret;
        }
        return createTextElements();
    }

    private Elements createTextElements() {
        Elements ret = new Elements();
        String title = getTitle();
        Elements weiboDetails = doc.getElementsByClass("weibo-detail");
        if (CollectionUtil.isEmpty(weiboDetails)) {
            return ret;
        }
        Element weiboDetail = weiboDetails.get(0);
        String weiboDetailText = weiboDetail.text();
        // Equal lengths mean the detail text is treated as already given by the title. For
        // example, 40 and 40 give an empty list, while 64 and 300 keep the block.
        if (title.length() == weiboDetailText.length()) {
            return ret;
        }
        ret.add(weiboDetail);
        // Links are removed after the block is added. The list holds the same element, so the
        // returned block no longer has them.
        removeElementsByTag(weiboDetail, "a");
        return ret;
    }

    @Override
    public void initContentElement() {
        super.initContentElement();

        if (isVideo) {
            removeElementsByTag(contentElement, "a");

            // 正文插入到视频前面
            Elements textElements = createTextElements();
            if (!CollectionUtil.isEmpty(textElements)) {
                // jsoup moves the element out of its old parent and puts it at index 0, which
                // getTextElementsNotEmpty later relies on.
                contentElement.prependChild(textElements.get(0));
                videoPrependText = true;
                return;
            }
        } else { // 图文
            Elements weiboDetails = doc.getElementsByClass("weibo-detail");
            if (CollectionUtil.isEmpty(weiboDetails)) {
                return;
            }
            contentElement = weiboDetails.get(0);
        }
    }

    @Override
    public void removeUselessElements() {
        removeElementsByTag(contentElement, "a");
    }

    @Override
    public Elements getImageElements() {
        if (isVideo) {
            return super.getImageElements();
        }

        // Picture posts look for media-pic-list first and fall back to media-pic. Only the first
        // match is scanned for img elements that have a src.
        Elements mediaPicList = doc.getElementsByClass("media-pic-list");
        if (CollectionUtil.isEmpty(mediaPicList)) {
            mediaPicList = doc.getElementsByClass("media-pic");
            if (CollectionUtil.isEmpty(mediaPicList)) {
                return new Elements();
            }
        }
        Elements imgElements = getElementsByTagAndAttr(mediaPicList.get(0), "img", "src");
        for (Element imgElement : imgElements) {
            imgElement.attr("src", replaceSrcToLarge(imgElement.attr("src")));
            // 去掉宽高属性
            imgElement.removeAttr("width");
            imgElement.removeAttr("height");
        }
        return imgElements;
    }

    public static String replaceSrcToLarge(String srcUrl) {
        // scheme://host/.../name.jpg => scheme://host/large/name.jpg
        L.v(TAG, "srcUrl = " + srcUrl);

        Uri uri = Uri.parse(srcUrl);
        String suffix = StringUtil.getSuffix(srcUrl, '/');
        String newSrc = "%s://%s/large/%s";
        newSrc = String.format(Locale.getDefault(), newSrc, uri.getScheme(), uri.getHost(), suffix);

        L.v(TAG, "newUrl = " + newSrc);
        return newSrc;
    }

    @Override
    public String getAuthor() {
        // The author is the text of the first span anywhere in the document.
        return getTextByTag(doc, "span", 0);
    }

}
