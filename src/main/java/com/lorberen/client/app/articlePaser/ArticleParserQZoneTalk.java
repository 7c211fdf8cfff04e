/*
 * Uses the first mod-content element as the body. The title comes from the second text-area
 * element, passed with 64 to StringUtil.extractTitle, when there are at least two such elements
 * and the second has text; otherwise the document title is used.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;

import org.jsoup.select.Elements;

public class ArticleParserQZoneTalk extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        Elements elements = doc.getElementsByClass("mod-content");
        if (!CollectionUtil.isEmpty(elements))
            contentElement = elements.get(0);
    }

    @Override
    public String getTitle() {
        String title = doc.title();
        Elements elements = doc.getElementsByClass("text-area");
        if (!CollectionUtil.isEmpty(elements) && elements.size() > 1 && elements.get(1).hasText()) {
            title = StringUtil.extractTitle(elements.get(1).text(), 64);
        }
        return title;
    }
}
