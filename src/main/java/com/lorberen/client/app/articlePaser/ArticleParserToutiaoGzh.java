package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.zhy.utils.L;

import org.jsoup.select.Elements;

/**
 * Uses the first article-content element as the body. The title comes from the first title
 * element, but only when the page has an article-detail element. The author is the text of the
 * first span anywhere in the document, and pruning drops footnote and unfold-field blocks.
 */
public class ArticleParserToutiaoGzh extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        Elements elements = doc.getElementsByClass("article-content");
        if (!CollectionUtil.isEmpty(elements))
            contentElement = elements.get(0);

        // getAuthor reads from doc, not contentElement, so it works here even when no body was
        // found.
        L.d(TAG, "author = " + getAuthor());
    }

    @Override
    public String getTitle() {
        String title = doc.title();
        Elements elementsSub = doc.getElementsByClass("article-detail");
        if (!CollectionUtil.isEmpty(elementsSub)) {
            Elements elements = doc.getElementsByClass("title");
            if (!CollectionUtil.isEmpty(elements) && elements.get(0).hasText()) {
                title = elements.get(0).text();
            }
        }
        return title;
    }

    @Override
    public void removeUselessElements() {
        removeElementsByClass(contentElement, new String[]{"footnote", "unfold-field"});
    }

    @Override
    public String getAuthor() {
        return getTextByTag(doc, "span", 0);
    }
}
