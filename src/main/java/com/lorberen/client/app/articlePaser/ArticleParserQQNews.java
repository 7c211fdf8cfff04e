/*
 * Takes the element with id content as the article body and reveals paragraphs hidden with the
 * contentHide class. The title comes from the first title element when it has text. Pruning later
 * strips title, source, show-more and remaining contentHide blocks from the body.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleParserQQNews extends ArticleCrawlerModel.Parser {
    /**
     * Only elements of the given tag that carry the class className are returned.
     */
    protected static Elements getElementsByTagAndClass(Element parent, String tag, String className) {
        Elements elements = new Elements();
        if (parent == null)
            return elements;
        Elements elems = parent.getElementsByTag(tag);
        if (elems == null)
            return elements;
        for (Element elem : elems) {
            if (elem.hasClass(className))
                elements.add(elem);
        }
        return elements;
    }

    @Override
    public void initContentElement() {
        // May be null; the helper below returns an empty list for a null parent, so the loop
        // simply does nothing.
        contentElement = doc.getElementById("content");

        // make hidden content visible
        Elements gzhTextElements = getElementsByTagAndClass(contentElement, "p", "contentHide");
        // Because these paragraphs lose contentHide here, the later removeUselessElements call no
        // longer deletes them; it only hits other elements still carrying that class.
        for (Element p : gzhTextElements) {
            p.removeClass("contentHide");
            p.removeAttr("style");
        }
    }

    @Override
    public String getTitle() {
        String title = doc.title();

        Elements elements = doc.getElementsByClass("title");
        if (!CollectionUtil.isEmpty(elements) && elements.get(0).hasText()) {
            title = elements.get(0).text();
        }
        return title;
    }

    @Override
    public void removeUselessElements() {
        removeElementsByClass(contentElement, new String[]{"title", "src", "showMoreAll", "contentHide"});
    }
}
