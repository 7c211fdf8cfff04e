/*
 * Parses a Weibo headline article page. The content is the first art-con element, and if there is
 * none the content element is left unchanged. The title is the first h2, with the page title as a
 * fallback when the h2 text is empty. The author is the first element with the class name, or an
 * empty string when there is none.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;

import org.jsoup.select.Elements;

/**
 * 头条
 */
public class ArticleParserWeiboToutiao extends ArticleCrawlerModel.Parser {

    @Override
    public void initContentElement() {
        Elements artCons = doc.getElementsByClass("art-con");
        if (CollectionUtil.isEmpty(artCons)) {
            return;
        }
        contentElement = artCons.get(0);
    }

    @Override
    public String getTitle() {
        String title = getTextByTag(doc, "h2", 0);
        if (StringUtil.isEmpty(title)) {
            return doc.title();
        }
        return title;
    }

    @Override
    public String getAuthor() {
        Elements names = doc.getElementsByClass("name");
        if (CollectionUtil.isEmpty(names)) {
            return "";
        }
        return names.get(0).text();
    }

}
