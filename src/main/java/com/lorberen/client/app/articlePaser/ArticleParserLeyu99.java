/*
 * Reads the body from the element with id item_cont, and prefers the text of the activity-name
 * element over the document title when it has text.
 */
package com.lorberen.client.app.articlePaser;

import org.jsoup.nodes.Element;

public class ArticleParserLeyu99 extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        contentElement = doc.getElementById("item_cont");
    }

    @Override
    public String getTitle() {
        String title = doc.title();

        Element elem = doc.getElementById("activity-name");
        if (elem != null && elem.hasText()) {
            title = elem.text();
        }
        return title;
    }
}
