// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the article relay endpoints: may a page be relayed, and the server's own crawl of it.
package com.lorberen.client.server;

import com.lorberen.client.app.bean.ApiData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 由 ApiDispatcher 的路由调用。转发的文章是 state.posts 中 fetchUrl 不为空的帖子（提问接口收到的 fetchURL）。
 * 服务器自己抓取时像浏览器一样取回网页（经过本机设置的代理）；只有正文直接写在网页 HTML 里的页面（微信公众号文章的
 * #js_content）它才读得出，其余网站的正文由网页脚本生成，回复 pid 0，App 再自己抓取。
 */
class CrawlRoutes {
    private final PostState posts;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    CrawlRoutes(ServerState state) {
        this.posts = state.posts;
    }

    /** @return 由这个链接转发的、未删除的文章，没有时 null */
    private PostState.Post relayedFrom(String url) {
        for (PostState.Post post : posts.posts()) {
            if (!post.removed && url.equals(post.fetchUrl)) {
                return post;
            }
        }
        return null;
    }

    /** 此前已转发时回复那篇文章的 pid，否则 message "OK" */
    MockResponse checkPermission(String url) {
        if (url == null || url.isEmpty()) {
            return PostRoutes.error(400, "链接不能为空");
        }
        ApiData.CheckArticleCrawlPermission reply = new ApiData.CheckArticleCrawlPermission();
        synchronized (posts) {
            PostState.Post post = relayedFrom(url);
            reply.pid = post == null ? 0 : post.qid;
        }
        reply.message = "OK";
        return PostRoutes.json(reply);
    }

    /** 取回网页，读出正文时以 me 的名义发成文章，回复它的 pid；读不出时 pid 为 0 */
    MockResponse fetchArticle(ServerState.User me, String url) {
        ApiData.FetchArticle reply = new ApiData.FetchArticle();
        Document doc = download(url);
        Element content = doc == null ? null : doc.getElementById("js_content");
        if (content == null) {
            return PostRoutes.json(reply);
        }
        // 图片地址在 data-src 中（由网页脚本再填入 src）
        List<String> imgUrls = new ArrayList<>();
        for (Element img : content.getElementsByAttribute("data-src")) {
            img.attr("src", img.absUrl("data-src"));
            img.removeAttr("data-src");
            imgUrls.add(img.attr("src"));
        }
        Element name = doc.getElementById("activity-name");
        String title = name != null && name.hasText() ? name.text() : doc.title();
        synchronized (posts) {
            PostState.Post post = relayedFrom(url);
            if (post == null) {
                post = posts.createPost(me.uid, PostState.TYPE_ARTICLE, title, content.html(),
                        String.join(",", imgUrls), "");
                post.fetchUrl = url;
            }
            reply.pid = post.qid;
        }
        return PostRoutes.json(reply);
    }

    private Document download(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return Jsoup.parse(response.body().string(), url);
        } catch (IOException e) {
            return null;
        }
    }
}
