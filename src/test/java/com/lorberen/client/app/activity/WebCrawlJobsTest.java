/*
 * Robolectric tests of the Timeline "+" jobs against a WeplantServer plus a MockWebServer that
 * answers for every outside site through the JVM HTTP proxy properties. The pages map serves full
 * bodies by absolute URL, and the sizes map answers HEAD only. Browser performs the WebView's
 * part: it fetches the loaded address with OkHttp, fires the page-finished callbacks and feeds the
 * page's HTML to the app's HtmlOut bridge. Each activity step goes through Flow, and returnResult
 * carries a finished screen's result back to its opener. setUp must run before anything loads, and
 * tearDown drains the main looper before clearing the proxy and stopping both servers.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.app.bean.ElementEditorItem;
import com.lorberen.client.app.bean.WebSaveImageInfo;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.pfactivity.PfImageUploadActivity;
import com.lorberen.client.app.widget.ClipboardUtil;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs from the Timeline "+" menu: relaying a web article (the server's crawl first, else the app's own
 * parser, its media re-uploaded, then published) and collecting images from a web page; the text editors on the way.
 * The outside sites are small pages served from 127.0.0.1: the JVM's HTTP proxy is pointed at that server, so the
 * app, its WebView stand-in below and the server's stand-in reach them under their own host names.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCrawlJobsTest {
    /**
     * Started in setUp and shut down last in tearDown; its posts() and uploadedFile() are what the
     * tests check after publishing.
     */
    private final WeplantServer server = new WeplantServer();
    private final MockWebServer sites = new MockWebServer();
    /** 网址 -> 内容 */
    private final Map<String, byte[]> pages = new HashMap<>();
    /** 只回答 HEAD 的大文件：网址 -> 字节数 */
    private final Map<String, Long> sizes = new HashMap<>();
    /**
     * The signed-in user's id, compared with the author of the published post.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        server.start();
        sites.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // 经代理的请求行是完整的网址
                String url = request.getRequestLine().split(" ")[1];
                byte[] body = pages.get(url);
                // HEAD reports a Content-Length taken from the body, or from sizes when only a
                // size is known. A sizes-only address therefore answers 404 to GET, since it has
                // no body.
                if ("HEAD".equals(request.getMethod()) && (body != null || sizes.containsKey(url))) {
                    return new MockResponse().setHeader("Content-Length", body != null ? body.length : sizes.get(url));
                }
                // Any address not in pages gets 404, so a test serves exactly the pages it puts
                // there.
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        sites.start(InetAddress.getByName("127.0.0.1"), 0);
        // These are JVM-wide properties read by the default proxy selector, so both the app's
        // clients and Browser's OkHttpClient go through the sites server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.getPort()));
        uid = SignedInHome.signIn(server, "13800000001", "种植户");
        Api.get();
        // Both location permissions are granted up front for the activities each test builds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // Drains queued main-thread work while the proxy and both servers are still up. Only then
        // are the properties cleared and the servers stopped.
        shadowOf(getMainLooper()).idle();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        sites.shutdown();
        server.shutdown();
    }

    /**
     * Keys must be the full absolute URL, exactly as the dispatcher reads it from the proxied
     * request line.
     */
    private void page(String url, String html) {
        pages.put(url, html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes an all-black RGB JPEG. Different sizes give different byte arrays, so an uploaded
     * file can be matched to its source.
     */
    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Robolectric's WebView neither loads pages nor runs scripts: this plays its part for WebCrawlerActivity. It fetches
     * the address last loaded (through the proxy, as the device's browser would), reports the page loaded, and runs the
     * javascript: statement the app then loads, which hands the page's HTML to the HtmlOut bridge.
     */
    private static class Browser {
        final WebView web;
        final ShadowWebView shadow;
        /**
         * The page body from the last load(), reused by each runScript() call.
         */
        String html;

        Browser(Activity crawler) {
            web = crawler.findViewById(R.id.webView);
            shadow = shadowOf(web);
        }

        void load() throws Exception {
            // Idling first lets the app's pending loadUrl reach the shadow before the address is
            // read.
            shadowOf(getMainLooper()).idle();
            String url = shadow.getLastLoadedUrl();
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                html = response.body().string();
            }
            // Progress 100 comes first, then page-finished, as a real load reports them. runScript
            // then expects the app to have loaded its javascript: statement.
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            shadow.getWebViewClient().onPageFinished(web, url);
            runScript();
        }

        void runScript() {
            String js = shadow.getLastLoadedUrl();
            assertTrue(js, js.startsWith("javascript:window.HtmlOut.saveHtmlSource("));
            // Jsoup wraps any input in html/head/body. child(0) is that html element, and its
            // inner HTML is wrapped again as the document source the bridge receives.
            String rendered = "<html>" + Jsoup.parse(html).child(0).html() + "</html>";
            ((WebCrawlerActivity.JsBridge) shadow.getJavascriptInterface("HtmlOut"))
                    .saveHtmlSource(rendered, String.valueOf(js.endsWith("'true')")));
        }
    }

    /** 时间流标题栏的 "+" -> 菜单项 -> 第二层菜单项，返回最后打开的页面 */
    private static Activity plusMenu(HomeActivity home, int item, int option) throws Exception {
        // Each Flow.follow step moves to the screen that the previous click opened.
        home.findViewById(R.id.ivRight).performClick();
        Activity menu = Flow.follow(home);
        menu.findViewById(item).performClick();
        Activity popup = Flow.follow(menu);
        popup.findViewById(option).performClick();
        // The article menu opens its screen straight from the popup. The other menus hand their
        // choice back to menu and then to Home, which opens the final screen.
        if (item == R.id.tvArticle) {
            return Flow.follow(popup);
        }
        returnResult(popup, menu);
        returnResult(menu, home);
        return Flow.follow(home);
    }

    /** 结束的页面把结果交给打开它的页面（先让主线程跑完，ButterKnife 的点击防抖随之解除） */
    private static void returnResult(Activity from, Activity to) {
        shadowOf(getMainLooper()).idle();
        // The finishing activity's own intent stands as the request, with its result code and data
        // delivered to the opener.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** 最后一次 Toast 的文字（Tst 的 Toast 是自定义的视图，文字在其中的 TextView 里） */
    private static String toast() {
        // Returns "" when no toast has been shown yet, so await conditions can poll this safely.
        shadowOf(getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : text(toast.getView());
    }

    /**
     * Concatenates text depth-first. A group holding TextViews "ab" and "c" yields "abc", and a
     * view that is neither gives "".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /**
     * Reads the message of the latest dialog, so a dialog must already be showing.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void alertOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that work posted by the positive button's handler runs before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    private static View row(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits until the RecyclerView has bound a holder at that adapter position.
        SignedInHome.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 点显示这段文字的视图（或接收它点击的上层视图） */
    private static void clickText(Activity activity, String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        SignedInHome.await(() -> {
            // The same list is filled on every poll, and the wait ends at the first match found.
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View view = found.get(0);
        // Climbs from the matched text view to the nearest ancestor with a click listener, e.g. a
        // row whose label is a plain TextView.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void clickRight(Activity activity) {
        activity.findViewById(R.id.tvRight).performClick();
    }

    /** 复制网址，"+" -> 文章 -> 转发文章，打开复制的网页 */
    private Browser openRelay(HomeActivity home, String url) throws Exception {
        // The copied address is what the relay reads. The second test shows that with no address
        // on the clipboard the relay is refused.
        ClipboardUtil.copy(RuntimeEnvironment.getApplication(), url);
        Activity crawler = plusMenu(home, R.id.tvArticle, R.id.tvCrawlArticle);
        Flow.settle();
        Browser browser = new Browser(crawler);
        // The crawler must have loaded exactly the copied address before Browser fetches it.
        assertEquals(url, browser.shadow.getLastLoadedUrl());
        browser.load();
        return browser;
    }

    @Test
    public void relayAnArticleTheServerCannotReadParsesItReuploadsItsImagesAndPublishesIt() throws Exception {
        // The page mixes a relative image, resolved against its host, an absolute image on another
        // host, a blank paragraph and a footnote div inside the article content.
        String url = "http://m.toutiao.com/i6512/";
        byte[] peach1 = jpeg(64, 48), peach2 = jpeg(32, 32);
        pages.put("http://m.toutiao.com/img/peach1.jpg", peach1);
        pages.put("http://p3.pstatp.com/large/peach2.jpg", peach2);
        page(url, "<html><head><title>今日头条</title></head><body><span>果园老李</span>"
                + "<div class=\"article-detail\"><h1 class=\"title\">#春季# 桃树修剪</h1><div class=\"article-content\">"
                + "<p>桃树修剪宜在萌芽前进行。</p><p><img src=\"/img/peach1.jpg\"></p><p> </p>"
                + "<p>疏除过密枝，短截延长枝。</p><p><img src=\"http://p3.pstatp.com/large/peach2.jpg\"></p>"
                + "<div class=\"footnote\">转载请注明出处</div></div></div></body></html>");
        HomeActivity home = SignedInHome.start();
        Flow.settle();
        Browser browser = openRelay(home, url);
        Activity crawler = (Activity) browser.web.getContext();
        // Saving makes the app load its javascript: statement, and runScript delivers the page
        // HTML for it.
        crawler.findViewById(R.id.btnSave).performClick();
        browser.runScript();

        // 服务器读不出这个网页，转由 App 抓取：两张图片下载后上传
        Activity dialog = Flow.follow(crawler);
        // The server could not read this page, so the app's own parser screen opens.
        assertEquals(ArticleCrawlerActivity.class, dialog.getClass());
        // The operation buttons appear only after parsing and image re-uploading finish.
        SignedInHome.await(() -> dialog.findViewById(R.id.containerOperation).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.srvEditTitle).performClick();
        Activity titleEditor = Flow.follow(dialog);
        EditText title = titleEditor.findViewById(R.id.editText);
        // The title "#春季# 桃树修剪" comes back with its # marks replaced by spaces and trimmed.
        assertEquals("春季 桃树修剪", title.getText().toString());
        title.setText("桃树春季修剪要点");
        titleEditor.findViewById(R.id.btnSave).performClick();
        returnResult(titleEditor, dialog);

        // 正文：改第一段；图片：删去第一张
        dialog.findViewById(R.id.srvEditText).performClick();
        Activity texts = Flow.follow(dialog);
        // Row 0 is the first text paragraph, which is rewritten below.
        row(texts, 0).performClick();
        Activity paragraph = Flow.follow(texts);
        ((EditText) paragraph.findViewById(R.id.editText)).setText("桃树在萌芽前修剪。");
        paragraph.findViewById(R.id.btnSave).performClick();
        returnResult(paragraph, texts);
        clickRight(texts);
        returnResult(texts, dialog);
        dialog.findViewById(R.id.srvEditImage).performClick();
        Activity images = Flow.follow(dialog);
        // Clicking image row 0 and then confirming leaves only the second image in the post.
        row(images, 0).performClick();
        clickRight(images);
        returnResult(images, dialog);

        dialog.findViewById(R.id.btnSubmit).performClick();
        SignedInHome.await(dialog::isFinishing);
        // "文章已转发" (article relayed) is shown once the dialog finishes, and its result then closes
        // the crawler too.
        assertEquals("文章已转发", toast());
        returnResult(dialog, crawler);
        assertTrue(crawler.isFinishing());

        PostState.Post post = server.posts().posts().get(0);
        assertEquals(PostState.TYPE_ARTICLE, post.type);
        assertEquals(uid, post.authorId);
        assertEquals("桃树春季修剪要点", post.title);
        assertEquals(url, post.fetchUrl);
        String html = post.content;
        // The content gains an author line from the page's span and a "查看原文" (view original) link
        // back to the source.
        assertTrue(html, html.contains("作者： 果园老李") && html.contains("<a href=\"" + url + "\"> 查看原文</a>"));
        assertTrue(html, html.contains("桃树在萌芽前修剪。") && html.contains("疏除过密枝"));
        // The footnote is dropped, and neither original image address survives; the kept image
        // refers only to its re-uploaded copy.
        assertFalse(html, html.contains("转载请注明出处") || html.contains("pstatp") || html.contains("peach1"));
        String uploaded = post.imgUrls;
        // Exactly one uploaded address remains. Its last path segment names the stored file, whose
        // bytes must equal the 32×32 JPEG.
        assertEquals(html, 1, uploaded.split(",").length);
        assertArrayEquals(peach2, server.uploadedFile(uploaded.substring(uploaded.lastIndexOf('/') + 1)));
    }

    @Test
    public void theServersCrawlComesFirstAndARelayedOrUnsupportedPageIsNotRelayedAgain() throws Exception {
        HomeActivity home = SignedInHome.start();
        Flow.settle();
        // 剪贴板里没有网址
        ClipboardUtil.copy(RuntimeEnvironment.getApplication(), "桃树修剪");
        Activity refused = plusMenu(home, R.id.tvArticle, R.id.tvCrawlArticle);
        // With no address on the clipboard, an alert says "请先复制文章链接" (copy the article link
        // first), and OK closes the screen.
        assertEquals("请先复制文章链接", alert());
        alertOk();
        assertTrue(refused.isFinishing());

        // 公众号文章：服务器读得出，由它转发
        String url = "http://mp.weixin.qq.com/s/pear";
        page(url, "<html><head><title>微信</title></head><body><h2 id=\"activity-name\">梨树授粉</h2>"
                + "<div id=\"js_content\"><p>人工授粉提高坐果率。</p><img data-src=\"http://mmbiz.qpic.cn/p.jpg\"></div>"
                + "</body></html>");
        Browser browser = openRelay(home, url);
        Activity crawler = (Activity) browser.web.getContext();
        crawler.findViewById(R.id.btnSave).performClick();
        browser.runScript();
        // When the server's own crawl succeeds, the article detail opens at once without the
        // parser screen.
        String opened = Flow.nextStarted(crawler).getComponent().getClassName();
        assertEquals(ArticleDetailActivity.class.getName(), opened);
        assertEquals("转发成功", toast());
        PostState.Post post = server.posts().posts().get(0);
        assertEquals("梨树授粉", post.title);
        // On this path the image address is taken from data-src and kept as is, not re-uploaded.
        assertEquals("http://mmbiz.qpic.cn/p.jpg", post.imgUrls);

        // 再转发同一篇：询问是否查看
        browser = openRelay(home, url);
        crawler = (Activity) browser.web.getContext();
        crawler.findViewById(R.id.btnSave).performClick();
        browser.runScript();
        SignedInHome.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && alert().equals("文章此前已转发，是否查看？"));
        alertOk();
        assertEquals(ArticleDetailActivity.class.getName(), Flow.nextStarted(crawler).getComponent().getClassName());
        // Still one post, so the repeat relay did not publish a copy.
        assertEquals(1, server.posts().posts().size());

        // 没有解析规则的网站
        String other = "http://www.nongye.cn/news/1.html";
        page(other, "<html><head><title>农业新闻</title></head><body><p>春耕</p></body></html>");
        browser = openRelay(home, other);
        crawler = (Activity) browser.web.getContext();
        crawler.findViewById(R.id.btnSave).performClick();
        browser.runScript();
        // The page is refused with "不支持转发" (relay not supported), and no post is added.
        SignedInHome.await(() -> "不支持转发".equals(toast()));
        assertEquals(1, server.posts().posts().size());
    }

    @Test
    public void collectImagesFromAWebPageOpensTheUploadOfThePickedOne() throws Exception {
        String url = "http://www.nongye.cn/tu/";
        // Four img tags: /a.jpg with alt and size, /A.JPG differing only in case, one with dataimg
        // only, and one with no address.
        page(url, "<html><body><img src=\"/a.jpg\" alt=\"红富士\" width=\"640\" height=\"480\"><img src=\"/A.JPG\">"
                + "<img dataimg=\"/b.jpg\"><img></body></html>");
        page("http://www.nongye.cn/empty/", "<html><body><p>没有图</p></body></html>");
        HomeActivity home = SignedInHome.start();
        Flow.settle();
        Activity crawler = plusMenu(home, R.id.tvBoard, R.id.tvCrawlWebImage);
        assertEquals(WebCrawlerActivity.class, crawler.getClass());
        // In image-collecting mode the save button reads "采集" (collect).
        assertEquals("采集", ((TextView) crawler.findViewById(R.id.btnSave)).getText().toString());
        Browser browser = new Browser(crawler);

        ((EditText) crawler.findViewById(R.id.etUrl)).setText("www.nongye.cn/empty/");
        crawler.findViewById(R.id.btnGo).performClick();
        browser.load();
        crawler.findViewById(R.id.btnSave).performClick();
        browser.runScript();
        Flow.settle();
        // A page with no images gives "没有图片" (no images) and opens nothing.
        assertEquals("没有图片", toast());

        ((EditText) crawler.findViewById(R.id.etUrl)).setText("www.nongye.cn/tu/");
        crawler.findViewById(R.id.btnGo).performClick();
        assertEquals(url, browser.shadow.getLastLoadedUrl());
        browser.load();
        crawler.findViewById(R.id.btnSave).performClick();
        browser.runScript();
        Activity images = Flow.follow(crawler);
        assertEquals(WebShowImageActivity.class, images.getClass());
        // 大小写不同的同一地址只列一次；没有 src 时用 dataimg
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The intent is read without building the upload screen. The dataimg path comes back
        // resolved to an absolute address.
        row(images, 1).performClick();
        WebSaveImageInfo picked = Flow.nextStarted(images)
                .getParcelableExtra(PfImageUploadActivity.EXTRA_IMAGE_INFO_FOR_CREATE);
        assertEquals("http://www.nongye.cn/b.jpg", picked.url);
        row(images, 0).performClick();
        Activity upload = Flow.follow(images);
        assertEquals(PfImageUploadActivity.class, upload.getClass());
        // The picked image's alt text becomes the upload's intro.
        assertEquals("红富士", ((EditText) upload.findViewById(R.id.etIntro)).getText().toString());
    }

    @Test
    public void aVideoIsReuploadedOnceItsSizeIsConfirmedAndAnOversizedOneIsRefused() throws Exception {
        String url = "http://m.miaopai.com/show/channel/x7";
        String html = "<html><head><title>秒拍</title></head><body><div class=\"vid_p1\">嫁接视频</div>"
                + "<video poster=\"http://img.miaopai.com/p.jpg\" src=\"http://gslb.miaopai.com/%s\"></video></body></html>";
        // 150 × 1024 × 1024 = 157286400 bytes, known only through HEAD.
        sizes.put("http://gslb.miaopai.com/big.mp4", 150L * 1024 * 1024);
        // The parser screen is built directly from an address, a user agent and ready HTML, so no
        // browser step is involved.
        Activity big = Robolectric.buildActivity(ArticleCrawlerActivity.class, ArticleCrawlerActivity.newIntent(
                RuntimeEnvironment.getApplication(), url, "Mozilla/5.0", String.format(html, "big.mp4"))).setup().get();
        // The oversized video is refused with a toast, and the status area stays visible.
        SignedInHome.await(() -> "视频太大，不能转发".equals(toast()));
        assertEquals(View.VISIBLE, big.findViewById(R.id.containerStatus).getVisibility());

        // 2 × 1024 × 1024 + 5 = 2097157 bytes, which the prompt shows as "2 MB".
        byte[] video = new byte[2 * 1024 * 1024 + 5];
        Arrays.fill(video, (byte) 7);
        pages.put("http://gslb.miaopai.com/v.mp4", video);
        Activity dialog = Robolectric.buildActivity(ArticleCrawlerActivity.class, ArticleCrawlerActivity.newIntent(
                RuntimeEnvironment.getApplication(), url, "Mozilla/5.0", String.format(html, "v.mp4"))).setup().get();
        SignedInHome.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("嫁接视频\n\n2 MB 是否转发？", alert());
        alertOk();
        SignedInHome.await(() -> dialog.findViewById(R.id.containerOperation).getVisibility() == View.VISIBLE);
        // Text editing is disabled for a video post.
        assertFalse(dialog.findViewById(R.id.srvEditText).isEnabled());
        dialog.findViewById(R.id.btnSubmit).performClick();
        SignedInHome.await(dialog::isFinishing);

        PostState.Post post = server.posts().posts().get(0);
        assertEquals("嫁接视频", post.title);
        // Captures the last path segment of the video's src, which names the uploaded copy on the
        // server.
        Matcher src = Pattern.compile("<video [^>]*src=\"[^\"]*/([^\"/]+)\"").matcher(post.content);
        assertTrue(post.content, src.find() && post.content.contains("poster=\"http://img.miaopai.com/p.jpg\""));
        assertArrayEquals(video, server.uploadedFile(src.group(1)));
        // The published video post carries the topic "#视频#".
        assertTrue(post.topics.containsValue("#视频#"));
    }

    @Test
    public void plainTextEditorsHandTheEditedTextBackToTheirCallers() throws Exception {
        // 全屏输入：上传采集的图片时，在分类列表中新增一个分类
        server.pfCategories("果树");
        // The upload screen is built straight from an image address; the server has offered one
        // category, "果树".
        Activity upload = Robolectric.buildActivity(PfImageUploadActivity.class, PfImageUploadActivity.newIntent(
                RuntimeEnvironment.getApplication(), "http://www.nongye.cn/a.jpg")).setup().get();
        Flow.settle();
        upload.findViewById(R.id.btnMoreCategory).performClick();
        Activity select = Flow.follow(upload);
        clickText(select, "新增分类");
        Activity input = Flow.follow(select);
        clickRight(input);
        // Confirming an empty input shows "请输入内容..." (please enter content) and keeps the screen
        // open.
        assertEquals("请输入内容...", toast());
        assertFalse(input.isFinishing());
        ((EditText) input.findViewById(R.id.etContent)).setText("盆景");
        clickRight(input);
        // Saving a value closes both the input and the category list, so the value reaches the
        // upload screen through one returned result.
        assertTrue(input.isFinishing() && select.isFinishing());
        returnResult(select, upload);
        RadioGroup categories = upload.findViewById(R.id.containerCategory);
        RadioButton checked = categories.findViewById(categories.getCheckedRadioButtonId());
        // The new category "盆景" is added and checked.
        assertEquals("盆景", checked.getText().toString());

        // 文本编辑：改动前不能保存，取消不改；把一段改成空即删除这一段
        ArrayList<String> paragraphs = new ArrayList<>(Arrays.asList("第一段", "第二段"));
        Activity texts = Robolectric.buildActivity(HtmlTextListActivity.class,
                HtmlTextListActivity.newIntent(RuntimeEnvironment.getApplication(), paragraphs)).setup().get();
        row(texts, 0).performClick();
        Activity editor = Flow.follow(texts);
        // Save stays disabled until the text changes, and Cancel returns without changes.
        assertFalse(editor.findViewById(R.id.btnSave).isEnabled());
        editor.findViewById(R.id.btnCancel).performClick();
        returnResult(editor, texts);
        row(texts, 0).performClick();
        editor = Flow.follow(texts);
        ((EditText) editor.findViewById(R.id.editText)).setText("");
        // Saving an empty paragraph marks it deleted rather than removing the row.
        editor.findViewById(R.id.btnSave).performClick();
        returnResult(editor, texts);
        // The deleted row's text becomes "（已删除）" (deleted).
        SignedInHome.await(() -> "（已删除）".equals(((TextView) row(texts, 0).findViewById(R.id.tv_text)).getText().toString()));
        clickRight(texts);
        ArrayList<ElementEditorItem> out = shadowOf(texts).getResultIntent()
                .getParcelableArrayListExtra(HtmlTextListActivity.EXTRA_OUT_TEXT_LIST);
        // The returned list keeps both entries: the first is flagged deleted with empty text, and
        // the second is untouched and not marked changed.
        assertTrue(out.get(0).isDeleted && out.get(0).text.isEmpty());
        assertEquals("第二段", out.get(1).text);
        assertFalse(out.get(1).isChanged);
    }
}
