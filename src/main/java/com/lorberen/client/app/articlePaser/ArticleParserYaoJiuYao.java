/*
 * Parses a YaoJiuYao article page with text editing turned off. The content is the first
 * artic-cont element. The title is the first h4 inside the first artic-head, used only when that
 * h4 has text; otherwise the page title is kept.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.select.Elements;

/**
 * 要久要
 */
public class ArticleParserYaoJiuYao extends ArticleCrawlerModel.Parser {

    @Override
    public boolean isSupportEditText() {
        return false;
    }

    @Override
    public String getTitle() {
        String title = doc.title();
        Elements artics = doc.getElementsByClass("artic-head");
        if (!CollectionUtil.isEmpty(artics)) {
            Elements h4Elements = artics.get(0).getElementsByTag("h4");
            if (!CollectionUtil.isEmpty(h4Elements) && h4Elements.get(0).hasText()) {
                title = h4Elements.get(0).text();
            }
        }
        return title;
    }

    @Override
    public void initContentElement() {
        Elements articles = doc.getElementsByClass("artic-cont");
        // Without an artic-cont element, contentElement keeps whatever value it already had.
        if (CollectionUtil.isEmpty(articles)) {
            return;
        }
        contentElement = articles.get(0);
    }
}
