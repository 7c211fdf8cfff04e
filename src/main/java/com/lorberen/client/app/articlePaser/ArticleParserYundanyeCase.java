/*
 * Parses a Yundanye case page. The content is the element with the id content. The title is the
 * first h3 in the document, or the page title when there is no h3. Cleanup then removes headings,
 * the time and footer blocks and the WeChat share tip from the content.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 韵旦业
 * 案例
 */
public class ArticleParserYundanyeCase extends ArticleCrawlerModel.Parser {

    @Override
    public void initContentElement() {
        contentElement = doc.getElementById("content");
    }

    @Override
    public String getTitle() {
        // Sets contentElement as a side effect, so the content is ready even if the title is read
        // first.
        initContentElement();
        String title = doc.title();

        // 取第一个 h3 作为标题
        Elements titleList = doc.getElementsByTag("h3");
        if (!CollectionUtil.isEmpty(titleList)) {
            return titleList.get(0).text();
        }
        return title;
    }

    @Override
    public void removeUselessElements() {
        // Removes every h3 inside the content, which includes the heading used as the title
        // whenever it sits inside content.
        removeElementsByTag(contentElement, "h3");
        removeElementsByClass(contentElement, "time-areas", "footer");
        Element shareTipWords = contentElement.getElementById("share_tips_weixin");
        if (shareTipWords != null) {
            shareTipWords.remove();
        }
    }
}
