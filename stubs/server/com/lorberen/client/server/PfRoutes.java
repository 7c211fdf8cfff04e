// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of the
// image-board endpoints ("方案"): boards, images, likes, comments, profile pages, nearby and product info.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.TopicLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用，每个方法收到当前用户（me）和请求中的值。回复用 App 自己的 bean（PfApiData 等）生成，
 * 读 state.pf 时以它加锁；规则（谁能改、谁看得到）在 PfState 中，违反时回复它的 Refusal。
 * 图片的话题：标题、说明或分类中含有话题名的话题。
 */
class PfRoutes {
    private final ServerState state;
    private final PfState pf;

    PfRoutes(ServerState state) {
        this.state = state;
        this.pf = state.pf;
    }

    private MockResponse reply(Supplier<Object> work) {
        try {
            synchronized (pf) {
                Object bean = work.get();
                return bean instanceof MockResponse ? (MockResponse) bean : PostRoutes.json(bean);
            }
        } catch (PfState.Refusal refusal) {
            return PostRoutes.error(refusal.code, refusal.getMessage());
        }
    }

    private String nameOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        return user == null ? "" : user.name;
    }

    private static double number(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 请求中的坐标为 0 时表示没有位置 */
    private static String coordinate(JSONObject body, String key) {
        return number(body.getString(key)) == 0 ? "" : body.getString(key);
    }

    // ---- bean ----

    private PfApiData.Board boardBean(PfState.Board b) {
        PfApiData.Board board = new PfApiData.Board();
        board.bid = b.bid;
        board.title = b.title;
        board.description = b.description;
        board.subject = b.subject;
        board.isPrivate = b.isPrivate;
        board.url = pf.coverOf(b.bid);
        board.countProduct = pf.collectionsIn(b.bid).size();
        board.time = b.time;
        board.uploaderUid = (int) b.uid;
        board.uploaderName = nameOf(b.uid);
        return board;
    }

    private PfApiData.Board boardBean(PfState.Board b, long me) {
        PfApiData.Board board = boardBean(b);
        board.followed = b.followers.contains(me);
        return board;
    }

    private List<TopicLite> topicsOf(PfState.Product p) {
        List<TopicLite> list = new ArrayList<>();
        for (ServerState.Topic topic : state.searchTopics(null)) {
            String t = topic.title;
            if (p.title.contains(t) || p.description.contains(t) || p.category.contains(t)) {
                list.add(new TopicLite(topic.tid, t));
            }
        }
        return list;
    }

    /** 一条采用在列表中的样子 */
    private PfApiData.ImageDetail imageBean(PfState.Collection c, long me) {
        PfState.Product p = pf.product(c.pid);
        PfState.Board b = pf.board(c.bid);
        PfApiData.ImageDetail d = new PfApiData.ImageDetail(c.clid, p.url);
        d.pid = p.pid;
        d.bid = c.bid;
        d.time = c.time;
        d.uploaderUid = p.uploaderUid;
        d.uploaderName = nameOf(p.uploaderUid);
        d.collectorUid = c.uid;
        d.collectorName = nameOf(c.uid);
        d.titleProduct = p.title;
        d.descProduct = p.description;
        d.descCollection = c.description;
        d.category = p.category;
        d.website = p.website;
        d.titleBoard = b.title;
        d.boardURL = pf.coverOf(b.bid);
        d.address = c.address;
        d.latitude = c.latitude;
        d.longitude = c.longitude;
        d.countCollect = pf.collectionsOf(me, p.pid).size();
        d.myProduct = p.uploaderUid == me;
        for (PfState.Collection other : pf.collectionsOf(me, p.pid)) {
            d.myCollection |= other.uid == me;
        }
        return d;
    }

    private ArrayList<PfApiData.ImageDetail> imageBeans(List<PfState.Collection> list, long me) {
        ArrayList<PfApiData.ImageDetail> beans = new ArrayList<>();
        for (PfState.Collection c : list) {
            beans.add(imageBean(c, me));
        }
        return beans;
    }

    /** 采用记录：采用的人、方案和它的封面；countCollect 为方案的图片数（大于 0，App 以此区分采用和喜欢） */
    private ArrayList<PfApiData.ImageLike> collectionLikes(long pid, long me) {
        ArrayList<PfApiData.ImageLike> list = new ArrayList<>();
        for (PfState.Collection c : pf.collectionsOf(me, pid)) {
            PfApiData.ImageLike like = new PfApiData.ImageLike();
            like.uid = c.uid;
            like.name = nameOf(c.uid);
            like.bid = c.bid;
            like.boardName = pf.board(c.bid).title;
            like.url = pf.coverOf(c.bid);
            like.time = c.time;
            like.countCollect = pf.collectionsIn(c.bid).size();
            list.add(like);
        }
        return list;
    }

    /** 喜欢记录，新的在前；countLike 为 1 */
    private ArrayList<PfApiData.ImageLike> likes(PfState.Product p) {
        ArrayList<PfApiData.ImageLike> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : p.likes.entrySet()) {
            PfApiData.ImageLike like = new PfApiData.ImageLike();
            like.uid = e.getKey();
            like.name = nameOf(e.getKey());
            like.time = e.getValue();
            like.countLike = 1;
            list.add(0, like);
        }
        return list;
    }

    private Comment commentBean(PfState.Product p, PfState.Comment c, long me) {
        Comment comment = new Comment();
        comment.cid = c.cid;
        comment.uid = c.uid;
        comment.name = nameOf(c.uid);
        comment.replyCid = c.replyCid;
        for (PfState.Comment replied : p.comments) {
            if (replied.cid == c.replyCid) {
                comment.replyName = nameOf(replied.uid);
            }
        }
        comment.content = c.content;
        comment.time = c.time;
        comment.countUp = c.ups.size();
        comment.up = c.ups.contains(me);
        return comment;
    }

    /** 从 cursor（不含）往后的一页；cursor 为 0 时从头 */
    private static <T> List<T> page(List<T> list, java.util.function.ToLongFunction<T> key, long cursor) {
        List<T> out = new ArrayList<>();
        for (T item : list) {
            if ((cursor == 0 || key.applyAsLong(item) < cursor) && out.size() < PfState.PAGE) {
                out.add(item);
            }
        }
        return out;
    }

    // ---- 常量 ----

    MockResponse hotConstant() {
        return reply(() -> {
            PfApiData.HotConstant c = new PfApiData.HotConstant();
            c.category.addAll(pf.hotCategories());
            c.subject.addAll(pf.hotSubjects());
            c.board.addAll(pf.hotBoardTitles());
            return c;
        });
    }

    // ---- 方案 ----

    MockResponse listBoards(ServerState.User me, long uid) {
        return reply(() -> {
            ArrayList<PfApiData.Board> list = new ArrayList<>();
            for (PfState.Board b : pf.boardsOf(me.uid, uid)) {
                list.add(boardBean(b, me.uid));
            }
            return list;
        });
    }

    MockResponse boardDetail(ServerState.User me, long bid) {
        return reply(() -> {
            PfState.Board b = pf.visibleBoard(me.uid, bid);
            PfApiData.BoardDetail d = new PfApiData.BoardDetail();
            d.bid = b.bid;
            d.uid = b.uid;
            d.title = b.title;
            d.description = b.description;
            d.subject = b.subject;
            d.isPrivate = b.isPrivate;
            d.time = b.time;
            d.followed = b.followers.contains(me.uid);
            d.countFollow = b.followers.size();
            d.products = imageBeans(pf.collectionsIn(bid), me.uid);
            return d;
        });
    }

    MockResponse newBoard(ServerState.User me, JSONObject body) {
        return reply(() -> boardBean(pf.newBoard(me.uid, body.getString("title"), body.getString("description"),
                body.getString("subject"), body.getBooleanValue("isPrivate")), me.uid));
    }

    MockResponse editBoard(ServerState.User me, long bid, JSONObject body) {
        return reply(() -> {
            pf.editBoard(me.uid, bid, body.getString("title"), body.getString("description"), body.getString("subject"),
                    body.getBooleanValue("isPrivate"));
            return PostRoutes.ok();
        });
    }

    MockResponse deleteBoard(ServerState.User me, long bid) {
        return reply(() -> {
            pf.deleteBoard(me.uid, bid);
            return PostRoutes.ok();
        });
    }

    MockResponse toggleFollowBoard(ServerState.User me, long bid) {
        return reply(() -> {
            PfApiData.Follow follow = new PfApiData.Follow();
            follow.followed = pf.toggleFollowBoard(me.uid, bid);
            return follow;
        });
    }

    // ---- 图片 ----

    /** 方案页的时间流：我、我关注的人、我关注的方案的采用，新的在前 */
    MockResponse timeline(ServerState.User me, long cursorClid) {
        List<Long> followedUsers = state.follows.usersOf(me.uid);
        return reply(() -> {
            List<PfState.Collection> list = new ArrayList<>();
            for (PfState.Collection c : pf.visibleCollections(me.uid)) {
                if (c.uid == me.uid || followedUsers.contains(c.uid) || pf.board(c.bid).followers.contains(me.uid)) {
                    list.add(c);
                }
            }
            return imageBeans(page(list, c -> c.clid, cursorClid), me.uid);
        });
    }

    MockResponse image(ServerState.User me, long clid) {
        return reply(() -> {
            PfState.Collection c = pf.visibleCollection(me.uid, clid);
            PfState.Product p = pf.product(c.pid);
            PfApiData.ImageDetail d = imageBean(c, me.uid);
            d.allCollections = collectionLikes(p.pid, me.uid);
            d.likes = likes(p);
            for (PfState.Comment comment : p.comments) {
                d.comments.add(commentBean(p, comment, me.uid));
            }
            d.topics.addAll(topicsOf(p));
            return d;
        });
    }

    /** 相关图片：与这张图片同分类或有共同话题的其他图片，新的在前；count 为 0 时不限条数 */
    MockResponse related(ServerState.User me, long clid, long count) {
        return reply(() -> {
            PfState.Product p = pf.product(pf.visibleCollection(me.uid, clid).pid);
            List<Long> tids = new ArrayList<>();
            for (TopicLite t : topicsOf(p)) {
                tids.add(t.tid);
            }
            List<PfState.Collection> list = new ArrayList<>();
            for (PfState.Collection c : pf.visibleProducts(me.uid)) {
                PfState.Product other = pf.product(c.pid);
                boolean shareTopic = false;
                for (TopicLite t : topicsOf(other)) {
                    shareTopic |= tids.contains(t.tid);
                }
                if (other.pid != p.pid && ((!p.category.isEmpty() && p.category.equals(other.category)) || shareTopic)
                        && (count == 0 || list.size() < count)) {
                    list.add(c);
                }
            }
            return imageBeans(list, me.uid);
        });
    }

    MockResponse toggleLike(ServerState.User me, long pid) {
        return reply(() -> {
            pf.toggleLike(me.uid, pid);
            return PostRoutes.ok();
        });
    }

    /** 喜欢和采用的记录，各是 ImageLike 列表的 JSON 文本，新的在前，各最多 count 条 */
    MockResponse moments(ServerState.User me, long pid, int count) {
        return reply(() -> {
            PfState.Product p = pf.product(pid);
            if (p == null) {
                throw new PfState.Refusal(404, "图片不存在");
            }
            List<PfApiData.ImageLike> collections = collectionLikes(pid, me.uid);
            List<PfApiData.ImageLike> likes = likes(p);
            PfApiData.Moments m = new PfApiData.Moments();
            m.collections = JSON.toJSONString(collections.subList(0, Math.min(count, collections.size())));
            m.likes = JSON.toJSONString(likes.subList(0, Math.min(count, likes.size())));
            return m;
        });
    }

    MockResponse collect(ServerState.User me, long pid, long bid, JSONObject body) {
        return reply(() -> {
            pf.collect(me.uid, pid, bid, body.getString("description"), body.getString("address"),
                    coordinate(body, "latitude"), coordinate(body, "longitude"));
            return PostRoutes.ok();
        });
    }

    MockResponse editCollection(ServerState.User me, long clid, JSONObject body) {
        return reply(() -> imageBean(pf.editCollection(me.uid, clid, body.getString("title"),
                body.getString("description"), body.getLongValue("bid"), body.getString("category"),
                body.getString("address"), coordinate(body, "latitude"), coordinate(body, "longitude")), me.uid));
    }

    MockResponse unCollect(ServerState.User me, long clid) {
        return reply(() -> {
            pf.unCollect(me.uid, clid);
            return PostRoutes.ok();
        });
    }

    /** 上传：已有同一文件的图片时 existed，否则新图片，其分类要补充信息时带上 fields */
    MockResponse newProduct(ServerState.User me, long bid, JSONObject body) {
        return reply(() -> {
            boolean existed = pf.productOf(body.getString("hash"), body.getString("url")) != null;
            PfState.Collection c = pf.upload(me.uid, bid, body.getString("title"), body.getString("description"),
                    body.getString("category"), body.getString("url"), body.getString("website"),
                    body.getString("hash"), body.getString("address"), coordinate(body, "latitude"),
                    coordinate(body, "longitude"));
            PfApiData.NewProduct reply = new PfApiData.NewProduct();
            reply.pid = c.pid;
            reply.bid = c.bid;
            reply.existed = existed;
            reply.fields = existed ? new String[0][] : pf.fieldsToFill(c.pid);
            return reply;
        });
    }

    MockResponse urlFromHash(String hash) {
        return reply(() -> {
            PfState.Product p = pf.productOf(hash, null);
            PfApiData.UrlFromHash reply = new PfApiData.UrlFromHash();
            reply.url = p == null ? "" : p.url;
            return reply;
        });
    }

    MockResponse pidOfUrl(String url) {
        return reply(() -> {
            PfState.Product p = pf.productOf(null, url);
            PfApiData.GetPid reply = new PfApiData.GetPid();
            reply.product.pid = p == null ? 0 : p.pid;
            return reply;
        });
    }

    MockResponse fillInfo(ServerState.User me, long pid, JSONObject body) {
        return reply(() -> {
            Map<String, String> info = new java.util.LinkedHashMap<>();
            for (String key : body.keySet()) {
                info.put(key, body.getString(key));
            }
            pf.fillInfo(me.uid, pid, info);
            return PostRoutes.ok();
        });
    }

    /** 已有图片中该字段为这个值的产品信息，没有时 {} */
    MockResponse infoStocked(String name, String value) {
        return reply(() -> {
            Map<String, String> info = pf.infoWith(name, value);
            return info == null ? new JSONObject() : new JSONObject(new java.util.LinkedHashMap<String, Object>(info));
        });
    }

    /** resource/product.json：各字段的候选值 */
    MockResponse productCandidates() {
        return reply(() -> new JSONObject(new java.util.LinkedHashMap<String, Object>(pf.infoCandidates())));
    }

    // ---- 评论 ----

    MockResponse newComment(ServerState.User me, long pid, long replyCid, JSONObject body) {
        return reply(() -> {
            PfState.Comment c = pf.addComment(me.uid, pid, replyCid, body.getString("content"));
            ApiData.NewComment reply = new ApiData.NewComment();
            reply.cid = c.cid;
            reply.time = c.time;
            reply.location = "";
            return reply;
        });
    }

    MockResponse deleteComment(ServerState.User me, long cid) {
        return reply(() -> {
            pf.deleteComment(me.uid, cid);
            return PostRoutes.ok();
        });
    }

    MockResponse upComment(ServerState.User me, long cid) {
        return reply(() -> {
            PfState.Comment c = pf.toggleUpComment(me.uid, cid);
            ApiData.Zan zan = new ApiData.Zan();
            zan.up = c.ups.contains(me.uid);
            zan.countUp = c.ups.size();
            return zan;
        });
    }

    // ---- 个人的方案页 ----

    MockResponse profileSummary(ServerState.User me, long uid) {
        return reply(() -> {
            PfApiData.ProfileSummary s = new PfApiData.ProfileSummary();
            for (PfState.Board b : pf.boardsOf(me.uid, uid)) {
                s.boards.add(boardBean(b, me.uid));
            }
            s.countCollections = pf.collectionsBy(me.uid, uid).size();
            s.countFollows = pf.followedBoards(me.uid, uid).size();
            s.countLikes = likedImages(me.uid, uid).size();
            return s;
        });
    }

    MockResponse followedBoards(ServerState.User me, long uid) {
        return reply(() -> {
            ArrayList<PfApiData.Board> list = new ArrayList<>();
            for (PfState.Board b : pf.followedBoards(me.uid, uid)) {
                list.add(boardBean(b, me.uid));
            }
            return list;
        });
    }

    MockResponse profileCollections(ServerState.User me, long uid, long cursorClid) {
        return reply(() -> imageBeans(page(pf.collectionsBy(me.uid, uid), c -> c.clid, cursorClid), me.uid));
    }

    /** uid 喜欢的、我看得到的图片；time 为喜欢的时间 */
    private List<PfApiData.ImageDetail> likedImages(long me, long uid) {
        List<PfApiData.ImageDetail> list = new ArrayList<>();
        for (PfState.Product p : pf.likedBy(uid)) {
            PfState.Collection c = pf.latestOf(me, p.pid);
            if (c != null) {
                PfApiData.ImageDetail d = imageBean(c, me);
                d.time = p.likes.get(uid);
                list.add(d);
            }
        }
        return list;
    }

    MockResponse profileLikes(ServerState.User me, long uid, long fromTime) {
        return reply(() -> page(likedImages(me.uid, uid), d -> d.time, fromTime));
    }

    // ---- 搜索：viewer 为 token 对应的用户，未登录时为 null ----

    /** 标题、说明或分类含关键字的、看得到的图片，每张用它最新的采用代表，新的在前 */
    MockResponse searchProduct(ServerState.User viewer, String keyword, int from, int count) {
        return reply(() -> {
            long me = viewer == null ? 0 : viewer.uid;
            List<PfState.Collection> found = new ArrayList<>();
            for (PfState.Collection c : pf.visibleProducts(me)) {
                PfState.Product p = pf.product(c.pid);
                if (p.title.contains(keyword) || p.description.contains(keyword) || p.category.contains(keyword)) {
                    found.add(c);
                }
            }
            return TopicRoutes.page(imageBeans(found, me), from, count);
        });
    }

    /** 名称、说明或主题含关键字的、看得到的方案，新的在前 */
    MockResponse searchBoard(ServerState.User viewer, String keyword, int from, int count) {
        return reply(() -> {
            long me = viewer == null ? 0 : viewer.uid;
            List<PfApiData.Board> found = new ArrayList<>();
            for (PfState.Board b : pf.visibleBoards(me)) {
                if (b.title.contains(keyword) || b.description.contains(keyword) || b.subject.contains(keyword)) {
                    found.add(boardBean(b, me));
                }
            }
            return TopicRoutes.page(found, from, count);
        });
    }

    // ---- 话题、附近 ----

    /** 话题上 viewerUid 看得到的图片，新的在前 */
    private List<PfState.Collection> onTopic(long viewerUid, long tid) {
        List<PfState.Collection> list = new ArrayList<>();
        for (PfState.Collection c : pf.visibleProducts(viewerUid)) {
            for (TopicLite t : topicsOf(pf.product(c.pid))) {
                if (t.tid == tid) {
                    list.add(c);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.pid, a.pid));
        return list;
    }

    MockResponse topicProducts(ServerState.User me, long tid, long fromPid) {
        return reply(() -> {
            PfApiData.TopicProducts reply = new PfApiData.TopicProducts();
            reply.products.addAll(imageBeans(page(onTopic(me.uid, tid), c -> c.pid, fromPid), me.uid));
            return reply;
        });
    }

    /** 话题页头部的图片条：话题上最新的一页图片；viewer 未登录时为 null */
    List<ApiData.ProductLite> topicStrip(ServerState.User viewer, long tid) {
        synchronized (pf) {
            List<ApiData.ProductLite> strip = new ArrayList<>();
            for (PfState.Collection c : page(onTopic(viewer == null ? 0 : viewer.uid, tid), c -> c.pid, 0)) {
                ApiData.ProductLite lite = new ApiData.ProductLite();
                lite.clid = c.clid;
                lite.url = pf.product(c.pid).url;
                strip.add(lite);
            }
            return strip;
        }
    }

    MockResponse nearby(ServerState.User me, double lat, double lon) {
        return reply(() -> imageBeans(pf.nearby(me.uid, lat, lon), me.uid));
    }

    /** loadMe 中我喜欢的图片 */
    List<Long> likedPids(long uid) {
        synchronized (pf) {
            List<Long> pids = new ArrayList<>();
            for (PfState.Product p : pf.likedBy(uid)) {
                pids.add(p.pid);
            }
            return pids;
        }
    }
}
