/*
 * Exercises ArticleCrawlerModel and its per-site Parser classes on small hand-written pages.
 * parserOf maps an address to the simple class name of the parser the model picks. parse builds a
 * parser for a page and initialises it the way the crawler does: parsers that read the rendered
 * HTML get only the string, and the others also get a Jsoup document parsed with the address as
 * base URI. Each later test reads title, author, text, image and video elements from the
 * initialised parser. It then calls removeUselessElements and reads them again to see what cleanup
 * removed or rewrote.
 */
package com.lorberen.client.app.articlePaser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The site parsers' rules that a relayed article rests on: which parser an address gets, and what each
 * reads from a small page shaped as that site's: content, title, author, images, video, and what is cleaned away.
 * Pages go in as ArticleCrawlerActivity gives them: the rendered HTML, or the fetched document for parsers that want it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleParserRulesTest {

    /**
     * Fails the test at once if init rejects the page, so every caller gets a parser that accepted
     * its input. Using the URL as base URI lets Jsoup resolve relative links against the page's
     * address.
     */
    private static ArticleCrawlerModel.Parser parse(String url, String html) {
        ArticleCrawlerModel.Parser parser = new ArticleCrawlerModel(url).getParser();
        assertTrue(parser.init(parser.isUseRenderedHtml() ? null : Jsoup.parse(html, url), html));
        return parser;
    }

    /**
     * Returns the class name rather than the parser, so assertions compare plain strings. The
     * result is null when no site rule matches the address.
     */
    private static String parserOf(String url) {
        ArticleCrawlerModel.Parser parser = new ArticleCrawlerModel(url).getParser();
        return parser == null ? null : parser.getClass().getSimpleName();
    }

    /**
     * Brackets each element's text so both the count and the boundaries show: two paragraphs give
     * [a][b], while one paragraph holding both would give [a b].
     */
    private static String texts(Elements elements) {
        StringBuilder text = new StringBuilder();
        for (Element element : elements) {
            text.append('[').append(element.text()).append(']');
        }
        return text.toString();
    }

    @Test
    public void theAddressPicksTheParserMoreSpecificRulesFirst() {
        // Hosts with two rules are each checked both ways: the case path must win over the plain
        // label path, and a numeric status id goes to the shared-feed parser with or without a
        // query string.
        assertEquals("ArticleParserWechat", parserOf("http://mp.weixin.qq.com/s/Ab3"));
        assertEquals("ArticleParserYundanyeCase", parserOf("http://m.n369.com/elabel/case/12"));
        assertEquals("ArticleParserYundanyeLabel", parserOf("http://m.n369.com/elabel/7"));
        assertEquals("ArticleParserWeiboFeed", parserOf("http://m.weibo.cn/1642/Ezq1"));
        assertEquals("ArticleParserWeiboFeedShared", parserOf("http://m.weibo.cn/status/4120"));
        assertEquals("ArticleParserWeiboFeedShared", parserOf("http://m.weibo.cn/status/4120?from=app"));
        assertEquals("ArticleParserZhihuAnswer", parserOf("http://www.zhihu.com/question/26/answer/73"));
        assertEquals("ArticleParserQQNews", parserOf("http://kuaibao.qq.com/s/20170101A0"));
        // A question page with no /answer/ part and a status id that is not all digits match no
        // rule, so getParser yields null.
        assertNull(parserOf("http://www.zhihu.com/question/26"));
        assertNull(parserOf("http://m.weibo.cn/status/x4120"));
        // 只认 http：WebCrawlerActivity 先把 https 换成 http
        assertFalse(ArticleCrawlerModel.isSupport("https://mp.weixin.qq.com/s/Ab3"));
        assertFalse(ArticleCrawlerModel.isSupport("http://www.nongye.cn/news/1.html"));
        // 解析器有状态，每次抓取各用一个
        assertNotSame(new ArticleCrawlerModel("http://m.toutiao.com/i1/").getParser(),
                new ArticleCrawlerModel("http://m.toutiao.com/i1/").getParser());
    }

    @Test
    public void wechatArticleTakesItsAuthorLazyImagesAndDropsALeadingGif() {
        // The first image is marked as a GIF, the logo has only src and no data-src, and one
        // paragraph holds only a space.
        ArticleCrawlerModel.Parser parser = parse("http://mp.weixin.qq.com/s/Ab3", "<html><head><title>微信</title></head>"
                + "<body><div class=\"rich_media_meta_list\"><em>2017-03-01</em><em>老李</em><span>农技号</span></div>"
                + "<div id=\"js_content\"><p><img data-src=\"http://mmbiz.qpic.cn/a.gif\" data-type=\"GIF\">正文一</p>"
                + "<p> </p><p>正文二</p><img src=\"http://mmbiz.qpic.cn/logo.png\"><img data-src=\"http://mmbiz.qpic.cn/b.jpg\">"
                + "</div></body></html>");
        // This parser wants the fetched document, so parse handed it a Jsoup tree as well as the
        // string.
        assertFalse(parser.isUseRenderedHtml());
        // With two em tags the second is the author and the first holds the date.
        assertEquals("老李", parser.getAuthor());
        // The whitespace-only paragraph is left out by getTextElementsNotEmpty.
        assertEquals("[正文一][正文二]", texts(parser.getTextElementsNotEmpty()));
        // Two of the three img tags count as images before cleanup, and afterwards only b.jpg is
        // left.
        assertEquals(2, parser.getImageElements().size());
        parser.removeUselessElements();
        assertEquals("http://mmbiz.qpic.cn/b.jpg", parser.getImageElements().get(0).attr("data-src"));
        assertEquals(1, parser.getImageElements().size());

        // 只有一个 em 时作者是第一个 span；没有正文的网页读不出
        parser = parse("http://mp.weixin.qq.com/s/Cd4", "<div class=\"rich_media_meta_list\"><em>2017-03-01</em>"
                + "<span>农技号</span></div><div id=\"js_content\"><p><img data-src=\"http://mmbiz.qpic.cn/c.jpg\"></p></div>");
        assertEquals("农技号", parser.getAuthor());
        parser.removeUselessElements();
        assertEquals(1, parser.getImageElements().size());
        // init rejects a page that has no js_content block.
        assertFalse(new ArticleParserWechat().init(Jsoup.parse("<p>已删除</p>"), ""));
    }

    @Test
    public void videoPageBecomesOnePlayableVideoWithAPoster() {
        String url = "http://m.miaopai.com/show/channel/x7";
        // The page offers two posters, the video_img div's data-url and the video's own poster,
        // and the div's one must win.
        ArticleCrawlerModel.Parser parser = parse(url, "<title>秒拍</title><div class=\"vid_p1\">嫁接视频</div>"
                + "<div class=\"video_img\" data-url=\"http://img.miaopai.com/p.jpg\"></div>"
                + "<video class=\"player\" style=\"width:1px\" poster=\"http://img.miaopai.com/own.jpg\" "
                + "src=\"http://gslb.miaopai.com/v.mp4\"></video>");
        assertEquals("嫁接视频", parser.getTitle());
        // No editable text and no text elements: the relayed post is the video alone.
        assertFalse(parser.isSupportEditText());
        assertTrue(parser.getTextElementsNotEmpty().isEmpty());
        Element video = parser.getVideoElements().get(0);
        assertEquals("http://img.miaopai.com/p.jpg", video.attr("poster"));
        assertEquals("http://gslb.miaopai.com/v.mp4", video.attr("src"));
        // The video is rebuilt for playback: controls are added, class and style (here a 1px
        // width) are removed, and it is wrapped in an element with class content.
        assertTrue(video.hasAttr("controls") && !video.hasAttr("class") && !video.hasAttr("style"));
        assertTrue(video.parent().hasClass("content"));

        // 没有 video_img 时用视频自己的封面；都没有时读不出
        parser = parse(url, "<video poster=\"http://img.miaopai.com/own.jpg\" src=\"http://gslb.miaopai.com/v.mp4\">");
        // With no video_img div, the poster falls back to the one on the video tag.
        assertEquals("http://img.miaopai.com/own.jpg", parser.getVideoElements().get(0).attr("poster"));
        // With no poster at all, init fails. A null document is accepted here because this parser
        // reads the rendered HTML.
        assertFalse(new ArticleParserMiaopaiVideo().init(null, "<video src=\"http://gslb.miaopai.com/v.mp4\">"));

        // 腾讯视频：封面相对本站，作为隐藏的图片一起上传
        parser = parse("http://m.v.qq.com/page/a/b", "<div class=\"tvp_title\">剪枝</div>"
                + "<img class=\"tvp_poster_img\" data-pic=\"/pic/1.jpg\"><video id=\"tenvideo_video_player_0\" src=\"http://v.qq.com/1.mp4\">");
        assertEquals("剪枝", parser.getTitle());
        Element poster = parser.getImageElements().get(0);
        assertEquals("http://m.v.qq.com/pic/1.jpg", poster.attr("src"));
        assertEquals("display:none", poster.attr("style"));
        // The video's poster attribute is set to the same resolved address.
        assertEquals("http://m.v.qq.com/pic/1.jpg", parser.getVideoElements().get(0).attr("poster"));
    }

    @Test
    public void weiboPicturePostTakesItsTextLargeImagesAndNoLinks() {
        // The detail text ends with a mention link, and the picture URL carries a size segment
        // plus fixed width and height.
        ArticleCrawlerModel.Parser parser = parse("http://m.weibo.cn/1642/Ezq1", "<title>微博</title><span>果农小王</span>"
                + "<div class=\"weibo-detail\">今天摘樱桃。又大又甜<a href=\"/n/li\">@老李</a></div>"
                + "<div class=\"media-pic-list\"><img src=\"http://wx1.sinaimg.cn/orj360/abc.jpg\" width=\"100\" height=\"80\"></div>");
        // The title is the text up to the first full-width stop: 今天摘樱桃。又大又甜 gives 今天摘樱桃.
        assertEquals("今天摘樱桃", parser.getTitle());
        assertEquals("果农小王", parser.getAuthor());
        assertTrue(parser.isSupportEditText());
        // The mention link's text is gone from the body text.
        assertEquals("[今天摘樱桃。又大又甜]", texts(parser.getTextElementsNotEmpty()));
        Element image = parser.getImageElements().get(0);
        // The orj360 size segment of the path becomes large, and the fixed width and height
        // attributes are removed.
        assertEquals("http://wx1.sinaimg.cn/large/abc.jpg", image.attr("src"));
        assertFalse(image.hasAttr("width") || image.hasAttr("height"));

        // 只有一句话：标题就是全文，不再单独编辑正文
        parser = parse("http://m.weibo.cn/1642/Ezq2", "<div class=\"weibo-detail\">樱桃熟了</div>");
        // With no full-width stop, the whole sentence becomes the title.
        assertEquals("樱桃熟了", parser.getTitle());
        assertFalse(parser.isSupportEditText());
    }

    @Test
    public void cleanupKeepsTheArticleAndDropsThePagesExtras() {
        // 腾讯新闻：折叠的段落显示出来并留下，其余折叠的内容、标题、"展开全文"去掉
        ArticleCrawlerModel.Parser parser = parse("http://view.inews.qq.com/a/2017", "<title>腾讯新闻</title>"
                + "<div id=\"content\"><p class=\"title\">麦田管理</p><p>返青期要控旺。</p>"
                + "<p class=\"contentHide\" style=\"display:none\">拔节期要追肥。</p><div class=\"contentHide\">广告</div>"
                + "<p class=\"showMoreAll\">展开全文</p></div>");
        // The paragraph with class title supplies the title.
        assertEquals("麦田管理", parser.getTitle());
        parser.removeUselessElements();
        // The expected text shows the hidden paragraph kept, while the title, the contentHide div
        // and the showMoreAll line are gone. Jsoup joins the two paragraph texts with one space.
        assertEquals("返青期要控旺。 拔节期要追肥。", parser.getContentElement().text());
        // The inline display:none is stripped from the kept paragraph.
        assertFalse(parser.getContentElement().html().contains("display:none"));

        // 云单页案例：h3 是标题，正文中去掉它、时间、页脚和分享提示
        parser = parse("http://m.n369.com/elabel/case/12", "<title>云单页</title><div id=\"content\"><h3>大棚番茄</h3>"
                + "<div class=\"time-areas\">2017-04-01</div><p>亩产两万斤。</p><div class=\"footer\">联系我们</div>"
                + "<p id=\"share_tips_weixin\">点右上角分享</p></div>");
        // The h3 gives the title. After cleanup only the paragraph's text is left in the content.
        assertEquals("大棚番茄", parser.getTitle());
        parser.removeUselessElements();
        assertEquals("亩产两万斤。", parser.getContentElement().text());
    }
}
