/*
 * Parses a Zhihu column article. The content is the first entry-content element. The title is the
 * first match for "entry-title multiline2" when it has text, otherwise the page title.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.select.Elements;

/**
 * 知乎专栏
 */
public class ArticleParserZhihuZhuanlan extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        Elements richTexts = doc.getElementsByClass("entry-content");
        if (CollectionUtil.isEmpty(richTexts)) {
            return;
        }
        contentElement = richTexts.get(0);
    }

    @Override
    public String getTitle() {
        String title = doc.title();
        Elements entryTitles = doc.getElementsByClass("entry-title multiline2");
        // Falls back to the page title when there is no match or the first match has no text.
        return CollectionUtil.isEmpty(entryTitles) || !entryTitles.get(0).hasText() ?
                title : entryTitles.get(0).text();
    }
}
