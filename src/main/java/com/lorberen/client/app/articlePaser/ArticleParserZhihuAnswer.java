/*
 * Parses a Zhihu answer page with text editing turned off. The content is the first
 * AnswerItem-content element, with mask and noscript elements removed. The title is the first
 * QuestionHeader-title when it has text, otherwise the page title.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.select.Elements;

/**
 * 知乎问答
 */
public class ArticleParserZhihuAnswer extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        Elements richTexts = doc.getElementsByClass("AnswerItem-content");
        if (CollectionUtil.isEmpty(richTexts)) {
            return;
        }
        contentElement = richTexts.get(0);
    }

    @Override
    public String getTitle() {
        String title = doc.title();
        Elements questionHeaders = doc.getElementsByClass("QuestionHeader-title");
        return CollectionUtil.isEmpty(questionHeaders) || !questionHeaders.get(0).hasText() ?
                title : questionHeaders.get(0).text();
    }

    @Override
    public void removeUselessElements() {
        removeElementsByClass(contentElement, "AnswerItem-mask");
        // Removes noscript blocks from the content.
        removeElementsByTag(contentElement, "noscript");
    }

    @Override
    public String getImageAttrName() {
        // Image addresses are read from data-actualsrc on this site's img elements.
        return "data-actualsrc";
    }

    @Override
    public boolean isSupportEditText() {
        return false;
    }
}
