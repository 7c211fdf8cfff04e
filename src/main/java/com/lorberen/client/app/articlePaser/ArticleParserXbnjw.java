/*
 * Uses the whole page body as the content and strips the size attributes from its first iframe.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleParserXbnjw extends ArticleCrawlerModel.Parser {
    @Override
    public void initContentElement() {
        contentElement = doc.body();

        // Only the first iframe is cleared. If there are no iframes, the body is kept and nothing
        // else is changed.
        Elements iframes = contentElement.getElementsByTag("iframe");
        if (CollectionUtil.isEmpty(iframes)) {
            return;
        }
        Element videoElement = iframes.get(0);
        // 清理 iframe 的宽高
        videoElement.removeAttr("width");
        videoElement.removeAttr("height");
    }

}
