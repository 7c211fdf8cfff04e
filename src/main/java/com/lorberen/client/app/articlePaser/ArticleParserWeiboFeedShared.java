package com.lorberen.client.app.articlePaser;

import android.net.Uri;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import java.util.Locale;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 微博转发（移动端手机版）
 */
public class ArticleParserWeiboFeedShared extends ArticleParserVideo {
    public static final String TAG = "ArticleParserWeiboFeedShared";

    /**
     * Set only when the weibo-text block was prepended to the video content, so later calls find
     * it at child index 0 instead of searching the document again.
     */
    private boolean videoPrependText;

    @Override
    public boolean isSupportEditText() {
        // In the non-video case this calls createTextElements, which strips links from the
        // weibo-text block as a side effect.
        return getTextElementsNotEmpty().size() > 0;
    }

    @Override
    public String getTitle() {
        // The title depends on the current content element, so it changes once initContentElement
        // has swapped or prepended content.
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
        Elements weiboDetails = doc.getElementsByClass("weibo-text");
        if (CollectionUtil.isEmpty(weiboDetails)) {
            return ret;
        }
        Element weiboDetail = weiboDetails.get(0);
        String weiboDetailText = weiboDetail.text();
        // Equal lengths mean the text is treated as already given by the title. For example,
        // lengths 40 and 40 give an empty list, while 64 and 300 keep the block.
        if (title.length() == weiboDetailText.length()) {
            return ret;
        }
        ret.add(weiboDetail);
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
                // jsoup moves the element out of its old parent and puts it at index 0, where
                // getTextElementsNotEmpty expects it.
                contentElement.prependChild(textElements.get(0));
                videoPrependText = true;
                return;
            }
        } else { // 图文
            Elements weiboOg = doc.getElementsByClass("weibo-og");
            if (CollectionUtil.isEmpty(weiboOg)) {
                return;
            }
            contentElement = weiboOg.get(0);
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

        // Looks for weibo-media first, then falls back to media-pic, and scans only the first
        // match for img elements that have a src.
        Elements mediaPicList = doc.getElementsByClass("weibo-media");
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
        // The author is the text of the first h3 in the whole document.
        return getTextByTag(doc, "h3", 0);
    }

}
