/*
 * Parses a Yundanye label page. The title comes from #product_slogan when it has text, otherwise
 * from the page title. The content is the first container element, with hidden-word blocks, the
 * recommendation block and the share tip stripped out.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 韵旦业
 * 标签
 */
public class ArticleParserYundanyeLabel extends ArticleCrawlerModel.Parser {

    @Override
    public String getTitle() {
        String title = doc.title();
        Element productSlogan = doc.getElementById("product_slogan");
        if (productSlogan != null && productSlogan.hasText()) {
            return productSlogan.text();
        }
        return title;
    }

    @Override
    public void initContentElement() {
        Elements containers = doc.getElementsByClass("container");
        // Without a container element, contentElement keeps its previous value.
        if (CollectionUtil.isEmpty(containers)) {
            return;
        }
        contentElement = containers.get(0);
    }

    @Override
    public void removeUselessElements() {
        removeElementsByClass(contentElement, "word-hidden");
        // Both ids are removed from inside the content element only.
        removeElementsById(contentElement, "product_recm", "share_tips_weixin");
    }
}
