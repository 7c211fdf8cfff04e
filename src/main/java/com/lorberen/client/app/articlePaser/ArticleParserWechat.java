/*
 * Reads the article body from the element with id js_content. Images are selected by data-src
 * rather than src, and the rendered-HTML flag is set to false. The author is taken from the first
 * rich_media_meta_list block, and pruning removes a leading GIF in the first paragraph.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleParserWechat extends ArticleCrawlerModel.Parser {
    public static final String TAG = "ArticleParserWechat";

    @Override
    public void initContentElement() {
        contentElement = doc.getElementById("js_content");
        L.d(TAG, "article author = " + getAuthor());
    }

    @Override
    public String getAuthor() {
        Elements authors = doc.getElementsByClass("rich_media_meta_list");
        if (CollectionUtil.isEmpty(authors))
            return "";
        // Lookups stay inside the first meta list, so author markers elsewhere on the page are
        // ignored.
        Elements authorHeads = authors.get(0).getElementsByTag("em");
        if (CollectionUtil.isEmpty(authorHeads) || authorHeads.size() < 1)
            return "";

        // With two or more em tags the second one's text is the author, e.g. ems "date", "name"
        // give "name"; with exactly one, the first span in the same list is used instead.
        if (authorHeads.size() >= 2)
            return authorHeads.get(1).text();

        Elements elements = doc.getElementsByClass("rich_media_meta_list");
        Elements authorLinks = elements.get(0).getElementsByTag("span");
        if (CollectionUtil.isEmpty(authorLinks))
            return "";

        return authorLinks.get(0).text();
    }

    @Override
    public void removeUselessElements() {
        Elements paragraphs = contentElement.getElementsByTag("p");
        if (CollectionUtil.isEmpty(paragraphs))
            return;

        // Only the first image of the first paragraph is checked; every other image is kept.
        Elements images = paragraphs.get(0).getElementsByTag("img");
        if (CollectionUtil.isEmpty(images))
            return;

        Element img = images.get(0);
        String dataType = img.attr("data-type");
        if (StringUtil.isEmpty(dataType))
            return;

        // The comparison ignores case, so data-type "GIF" is removed too.
        if (dataType.equalsIgnoreCase("gif")) {
            img.remove();
        }
    }

    @Override
    public String getImageAttrName() { return "data-src"; }

    @Override
    public boolean isUseRenderedHtml() { return false; }
}
