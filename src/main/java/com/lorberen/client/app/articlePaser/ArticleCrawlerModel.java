/*
 * Chooses a page parser for an article URL and defines the base Parser contract that every site
 * parser extends. The constructor walks PARSER_INFOS in declaration order and keeps the first
 * entry whose pattern fits the URL, or null when none fits. A caller then calls init with a parsed
 * Document or raw HTML. init runs the subclass's initContentElement and reports whether an article
 * body was found. After that, the getters pull paragraphs, images, videos, title and author out of
 * that body. PARSER_INFOS is an instance field, so every model, including the throwaway one in
 * isSupport, constructs a fresh instance of every parser.
 */
package com.lorberen.client.app.articlePaser;

import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.Iterator;

public class ArticleCrawlerModel {
    /**
     * Holds per-page state that init fills in: doc first, then contentElement from the subclass
     * hook. All the getters below read contentElement or doc, so they are meaningful only after
     * init has run.
     */
    public static abstract class Parser {
        public final static String TAG = "ArticleParser";

        protected Document doc;
        /**
         * Stays null until a subclass finds the article body; a null here makes init return false.
         */
        protected Element contentElement;
        protected String renderedHtmlSource;

        /**
         * Returns "" when the class matches nothing, index is past the end, or the element at index has no text.
         */
        protected static String getTextByClass(Element parent, String className, int index) {
            Elements elements = parent.getElementsByClass(className);
            if (CollectionUtil.isEmpty(elements) || elements.size() <= index || !elements.get(index).hasText())
                return "";

            return elements.get(index).text();
        }

        /**
         * Same rules as getTextByClass but matched by tag name, e.g. index 0 on a page with no
         * span returns "".
         */
        protected static String getTextByTag(Element parent, String tag, int index) {
            Elements elements = parent.getElementsByTag(tag);
            if (CollectionUtil.isEmpty(elements) || elements.size() <= index || !elements.get(index).hasText())
                return "";

            return elements.get(index).text();
        }

        /**
         * Keeps document order and returns an empty collection, never null, for a null parent, so
         * callers can pass an unset contentElement.
         */
        protected static Elements getElementsByTagAndAttr(Element parent, String tag, String attr) {
            Elements elements = new Elements();
            if (parent == null)
                return elements;
            Elements elems = parent.getElementsByTag(tag);
            if (elems == null)
                return elements;
            Iterator<Element> it = elems.iterator();
            while (it.hasNext()) {
                Element elem = it.next();
                if (elem.hasAttr(attr))
                    elements.add(elem);
            }
            return elements;
        }

        /**
         * Results are grouped by the order of tags, not by document order; an element counts when
         * its text, which includes its descendants' text, has a non-whitespace character.
         */
        protected static Elements getTextElementsNotEmptyByTag(Element parent, String[] tags) {
            Elements elements = new Elements();
            if (parent == null)
                return elements;
            for (String tag : tags) {
                Elements elems = parent.getElementsByTag(tag);
                if (elems == null)
                    break;
                Iterator<Element> it = elems.iterator();
                while (it.hasNext()) {
                    Element elem = it.next();
                    if (!StringUtil.isEmptyOrAllWhiteSpace(elem.text()))
                        elements.add(elem);
                }
            }
            return elements;
        }

        /**
         * Returns "" for a null parent or an index past the matches; jsoup's attr also yields ""
         * when the attribute is missing.
         */
        protected static String getAttrByClass(Element parent, String className, int index, String attr) {
            if (parent == null)
                return "";
            Elements elems = parent.getElementsByClass(className);
            if (CollectionUtil.isEmpty(elems) || index >= elems.size())
                return "";
            return elems.get(index).attr(attr);
        }

        /**
         * Mutates the tree in place and detaches every match of each class; parent must be
         * non-null.
         */
        protected static void removeElementsByClass(Element parent, String... clazzes) {
            for (String clazz : clazzes) {
                Elements elements = parent.getElementsByClass(clazz);
                if (CollectionUtil.isEmpty(elements))
                    continue;
                elements.remove();
            }
        }

        /**
         * getElementById returns only the first element carrying an id, so a duplicated id leaves
         * later copies in place.
         */
        protected static void removeElementsById(Element parent, String... ids) {
            for (String id : ids) {
                Element elem = parent.getElementById(id);
                if (elem == null)
                    continue;
                elem.remove();
            }
        }

        protected static void removeElementsByTag(Element parent, String... tags) {
            for (String tag : tags) {
                Elements elements = parent.getElementsByTag(tag);
                if (CollectionUtil.isEmpty(elements))
                    continue;
                elements.remove();
            }
        }

        /**
         * Runs with doc already set; implementations assign contentElement or leave it null to
         * signal that the page could not be parsed.
         */
        protected abstract void initContentElement();

        public final boolean init(Document doc, String renderedHtmlSource) {
            this.renderedHtmlSource = renderedHtmlSource;
            // Raw HTML is parsed only when no Document was supplied; a supplied doc always wins,
            // and if both are null doc stays null.
            if (doc == null && renderedHtmlSource != null)
                this.doc = Jsoup.parse(renderedHtmlSource);
            else
                this.doc = doc;

            initContentElement();

            // True only when the subclass located a body element.
            return contentElement != null;
        }

        public final Element getContentElement() {
            return this.contentElement;
        }

        public Elements getTextElementsNotEmpty() {
            return getTextElementsNotEmptyByTag(contentElement, new String[]{"p"});
        }

        /**
         * The attribute comes from getImageAttrName, so parsers for lazy-loaded images can select
         * on a different attribute than src.
         */
        public Elements getImageElements() {
            return Parser.getElementsByTagAndAttr(contentElement, "img", getImageAttrName());
        }

        public Elements getVideoElements() {
            return Parser.getElementsByTagAndAttr(contentElement, "video", "src");
        }

        public String getTitle() {
            return doc.title();
        }

        /**
         * No-op by default; subclasses override it to prune elements from contentElement.
         */
        public void removeUselessElements() {}

        public String getAuthor() {
            return "";
        }

        public String getImageAttrName() {
            return "src";
        }

        public boolean isUseRenderedHtml() { return true; }

        public boolean isSupportEditText() { return true; }
    }

    /**
     * Pairs one parser with its URL patterns; when isReMatch is true each pattern is a regex that
     * String.matches must fit to the whole URL, otherwise a plain prefix.
     */
    private class ParserInfo {
        public String[] prefixes;
        public Parser parser;
        public boolean isReMatch;

        public ParserInfo(String[] prefixes, Parser parser) {
            this.prefixes = prefixes;
            this.parser = parser;
            this.isReMatch = false;
        }
        public ParserInfo(String[] prefixes, Parser parser, boolean isReMatch) {
            this.prefixes = prefixes;
            this.parser = parser;
            this.isReMatch = isReMatch;
        }
    }

    private final ParserInfo[] PARSER_INFOS = new ParserInfo[] {
            new ParserInfo(new String[] {
                    "http://mp.weixin.qq.com"
            }, new ArticleParserWechat()),
            new ParserInfo(new String[] {"http://a.meipian."}, new ArticleParserMeipian()),
            new ParserInfo(new String[] {"http://www.191.cn/m"}, new ArticleParserYaoJiuYao()),
            new ParserInfo(
                    new String[] {"http://weibo.com/ttarticle", "http://media.weibo.cn/article"},
                    new ArticleParserWeiboToutiao()),
            new ParserInfo(
                    new String[] {"http:\\/\\/m\\.weibo\\.cn\\/\\d+\\/.+"},
                    new ArticleParserWeiboFeed(), true),
            new ParserInfo(
                    new String[] {
                            "http:\\/\\/m\\.weibo\\.cn\\/status\\/\\d+[?\\/].+",
                            "http:\\/\\/m\\.weibo\\.cn\\/status\\/\\d+$"
                    },
                    new ArticleParserWeiboFeedShared(), true),
            new ParserInfo(
                    new String[] {"http:\\/\\/m\\.miaopai\\.com\\/show\\/channel\\/.+"},
                    new ArticleParserMiaopaiVideo(), true),
            new ParserInfo(new String[] {"http://m.n369.com/elabel/case"}, new ArticleParserYundanyeCase()),
            new ParserInfo(new String[] {"http://m.n369.com/elabel"}, new ArticleParserYundanyeLabel()),
            new ParserInfo(new String[] {"http://toutiao.com", "http://m.toutiao.com"}, new ArticleParserToutiaoGzh()),
            new ParserInfo(new String[] {"http://www.leyu99.net/wap"}, new ArticleParserLeyu99()),
            new ParserInfo(new String[] {"http://zhuanlan.zhihu.com/p/"}, new ArticleParserZhihuZhuanlan()),
            new ParserInfo(
                    new String[] {"http:\\/\\/www\\.zhihu\\.com\\/question\\/\\d+\\/answer\\/\\d+"},
                    new ArticleParserZhihuAnswer(), true),
            new ParserInfo(new String[] {"http://m.v.qq.com/"}, new ArticleParserQQVideo()),
            new ParserInfo(new String[] {"http://www.xbnj.net/mobile/"}, new ArticleParserXbnjw()),
            new ParserInfo(new String[] {"http://view.inews.qq.com/a/", "http://kuaibao.qq.com/a/"}, new ArticleParserQQNews()),
            new ParserInfo(
                    new String[] {
                            "http:\\/\\/view\\.inews\\.qq\\.com\\/[a-z]\\/.+",
                            "http:\\/\\/kuaibao\\.qq\\.com\\/[a-z]\\/.+"
                    },
                    new ArticleParserQQNews(), true),
            new ParserInfo(new String[] {"http://h5.qzone.qq.com/ugc/share"}, new ArticleParserQZoneTalk()),
    };

    private Parser parser;

    public ArticleCrawlerModel(String url) {
        parser = createParser(url);
    }

    private Parser createParser(String url) {
        for (ParserInfo parserInfo : PARSER_INFOS) {
            for (String prefix : parserInfo.prefixes) {
                if (parserInfo.isReMatch) {
                    if (url.matches(prefix))
                        return parserInfo.parser;
                }
                if (url.startsWith(prefix))
                    return parserInfo.parser;
            }
        }
        return null;
    }

    /**
     * Builds a whole model, and so every parser, just to test whether some entry fits.
     */
    public static boolean isSupport(String url) {
        ArticleCrawlerModel acm = new ArticleCrawlerModel(url);
        return acm.getParser() != null;
    }

    public Parser getParser() { return parser; }
}
