/*
 * Uses the first meipian-content element as the body; if there is none, contentElement stays null
 * and init reports failure.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.select.Elements;

public class ArticleParserMeipian extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        Elements elements = doc.getElementsByClass("meipian-content");
        if (!CollectionUtil.isEmpty(elements))
            contentElement = elements.get(0);
    }
}
