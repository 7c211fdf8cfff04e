// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: image boards
// ("方案"), the images (products) collected into them, likes, comments and product info.
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 由 ServerState.pf 持有。一张图片（product）由上传者上传到他的一个方案（board）；之后任何人都可以把它采用
 * （collection）到自己的方案，每次上传或采用都是一条 collection，有自己的说明和位置。喜欢和评论属于图片。
 * 私密方案里的采用只有方案的主人看得到。所有方法都以本对象加锁；接口在 synchronized (pf) 中读取各对象的字段。
 * 违反规则时抛出 Refusal（HTTP 状态码和提示）。
 */
public class PfState {
    /** 列表每页的条数 */
    public static final int PAGE = 20;
    /** "附近"的范围，公里 */
    public static final double NEARBY_KM = 50;

    public static class Refusal extends RuntimeException {
        public final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Board {
        public long bid, uid;
        public String title = "", description = "", subject = "";
        public boolean isPrivate;
        /** 创建时间，秒 */
        public long time;
        /** 关注的人，按先后 */
        public final Set<Long> followers = new LinkedHashSet<>();
    }

    public static class Product {
        public long pid, uploaderUid;
        public String title = "", description = "", category = "", url = "", website = "", hash = "";
        /** 秒 */
        public long time;
        /** 喜欢的人 -> 喜欢的时间（秒），按先后 */
        public final Map<Long, Long> likes = new LinkedHashMap<>();
        public final List<Comment> comments = new ArrayList<>();
        /** 补充的产品信息（字段名 -> 值） */
        public final Map<String, String> info = new LinkedHashMap<>();
    }

    public static class Collection {
        public long clid, pid, bid, uid;
        public String description = "", address = "", latitude = "", longitude = "";
        /** 秒 */
        public long time;
    }

    public static class Comment {
        public long cid, uid, replyCid;
        public String content = "";
        /** 秒 */
        public long time;
        public final Set<Long> ups = new LinkedHashSet<>();
    }

    private final Map<Long, Board> boards = new LinkedHashMap<>();
    private final Map<Long, Product> products = new LinkedHashMap<>();
    private final Map<Long, Collection> collections = new LinkedHashMap<>();
    /** 平台设定的分类、方案主题，以及每个分类上传后要补充的信息字段（"模式 名称"，分组） */
    private final List<String> categories = new ArrayList<>();
    private final List<String> subjects = new ArrayList<>();
    private final Map<String, String[][]> categoryFields = new HashMap<>();
    private long nextBid = 1, nextPid = 1, nextClid = 1, nextCid = 1;

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- 平台设定 ----

    public synchronized void addCategories(List<String> names) {
        categories.addAll(names);
    }

    public synchronized void addSubjects(List<String> names) {
        subjects.addAll(names);
    }

    public synchronized void setCategoryFields(String category, String[][] fields) {
        categoryFields.put(category, fields);
    }

    /** 热门分类：用过的按图片数从多到少，之后是平台设定的其余分类 */
    public synchronized List<String> hotCategories() {
        Map<String, Integer> used = new LinkedHashMap<>();
        for (Product p : products.values()) {
            if (!isEmpty(p.category)) {
                Integer n = used.get(p.category);
                used.put(p.category, n == null ? 1 : n + 1);
            }
        }
        return byCount(used, categories);
    }

    /** 热门主题：方案用过的按方案数从多到少，之后是平台设定的其余主题 */
    public synchronized List<String> hotSubjects() {
        Map<String, Integer> used = new LinkedHashMap<>();
        for (Board b : boards.values()) {
            if (!isEmpty(b.subject)) {
                Integer n = used.get(b.subject);
                used.put(b.subject, n == null ? 1 : n + 1);
            }
        }
        return byCount(used, subjects);
    }

    /** 热门方案名：公开方案按图片数从多到少 */
    public synchronized List<String> hotBoardTitles() {
        Map<String, Integer> used = new LinkedHashMap<>();
        for (Board b : boards.values()) {
            if (!b.isPrivate) {
                Integer n = used.get(b.title);
                used.put(b.title, (n == null ? 0 : n) + collectionsIn(b.bid).size());
            }
        }
        return byCount(used, Collections.<String>emptyList());
    }

    private static List<String> byCount(final Map<String, Integer> used, List<String> rest) {
        List<String> list = new ArrayList<>(used.keySet());
        list.sort((a, b) -> used.get(b) - used.get(a));
        for (String s : rest) {
            if (!list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- 方案 ----

    public synchronized Board board(long bid) {
        return boards.get(bid);
    }

    /** 看得到的方案：公开的，或者自己的 */
    public synchronized Board visibleBoard(long viewerUid, long bid) {
        Board b = boards.get(bid);
        if (b == null || (b.isPrivate && b.uid != viewerUid)) {
            throw new Refusal(404, "方案不存在");
        }
        return b;
    }

    private Board ownBoard(long uid, long bid) {
        Board b = boards.get(bid);
        if (b == null) {
            throw new Refusal(404, "方案不存在");
        }
        if (b.uid != uid) {
            throw new Refusal(403, "只能修改自己的方案");
        }
        return b;
    }

    public synchronized Board newBoard(long uid, String title, String description, String subject, boolean isPrivate) {
        if (isEmpty(title)) {
            throw new Refusal(400, "请填写方案名称");
        }
        Board b = new Board();
        b.bid = nextBid++;
        b.uid = uid;
        b.time = now();
        setBoard(b, title, description, subject, isPrivate);
        boards.put(b.bid, b);
        return b;
    }

    private static void setBoard(Board b, String title, String description, String subject, boolean isPrivate) {
        b.title = title.trim();
        b.description = description == null ? "" : description;
        b.subject = subject == null ? "" : subject;
        b.isPrivate = isPrivate;
    }

    public synchronized void editBoard(long uid, long bid, String title, String description, String subject,
                                       boolean isPrivate) {
        Board b = ownBoard(uid, bid);
        if (isEmpty(title)) {
            throw new Refusal(400, "请填写方案名称");
        }
        setBoard(b, title, description, subject, isPrivate);
    }

    /** 删除方案和其中的采用 */
    public synchronized void deleteBoard(long uid, long bid) {
        ownBoard(uid, bid);
        boards.remove(bid);
        collections.values().removeIf(c -> c.bid == bid);
    }

    /** @return 之后是否关注着 */
    public synchronized boolean toggleFollowBoard(long uid, long bid) {
        Board b = visibleBoard(uid, bid);
        if (b.followers.remove(uid)) {
            return false;
        }
        b.followers.add(uid);
        return true;
    }

    /** uid 的方案，新的在前；别人看不到私密的 */
    public synchronized List<Board> boardsOf(long viewerUid, long uid) {
        List<Board> list = new ArrayList<>();
        for (Board b : boards.values()) {
            if (b.uid == uid && (!b.isPrivate || uid == viewerUid)) {
                list.add(0, b);
            }
        }
        return list;
    }

    /** uid 关注的方案（看得到的），关注晚的在前 */
    public synchronized List<Board> followedBoards(long viewerUid, long uid) {
        List<Board> list = new ArrayList<>();
        for (Board b : boards.values()) {
            if (b.followers.contains(uid) && (!b.isPrivate || b.uid == viewerUid)) {
                list.add(0, b);
            }
        }
        return list;
    }

    /** 看得到的方案（公开的，或者自己的），新的在前；搜索用 */
    public synchronized List<Board> visibleBoards(long viewerUid) {
        List<Board> list = new ArrayList<>();
        for (Board b : boards.values()) {
            if (!b.isPrivate || b.uid == viewerUid) {
                list.add(0, b);
            }
        }
        return list;
    }

    /** 方案中的采用，新的在前 */
    public synchronized List<Collection> collectionsIn(long bid) {
        List<Collection> list = new ArrayList<>();
        for (Collection c : collections.values()) {
            if (c.bid == bid) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** 方案的封面：最新采用的图片，没有时 "" */
    public synchronized String coverOf(long bid) {
        List<Collection> list = collectionsIn(bid);
        return list.isEmpty() ? "" : products.get(list.get(0).pid).url;
    }

    // ---- 图片和采用 ----

    public synchronized Product product(long pid) {
        return products.get(pid);
    }

    public synchronized Collection collection(long clid) {
        return collections.get(clid);
    }

    public synchronized boolean isVisible(long viewerUid, Collection c) {
        Board b = boards.get(c.bid);
        return b != null && (!b.isPrivate || b.uid == viewerUid);
    }

    public synchronized Collection visibleCollection(long viewerUid, long clid) {
        Collection c = collections.get(clid);
        if (c == null || !isVisible(viewerUid, c)) {
            throw new Refusal(404, "图片不存在");
        }
        return c;
    }

    /** 图片的采用（看得到的），新的在前 */
    public synchronized List<Collection> collectionsOf(long viewerUid, long pid) {
        List<Collection> list = new ArrayList<>();
        for (Collection c : collections.values()) {
            if (c.pid == pid && isVisible(viewerUid, c)) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** 代表一张图片的采用：看得到的最新一条，没有时 null */
    public synchronized Collection latestOf(long viewerUid, long pid) {
        List<Collection> list = collectionsOf(viewerUid, pid);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 同一文件（hash）或同一地址的图片，没有时 null */
    public synchronized Product productOf(String hash, String url) {
        for (Product p : products.values()) {
            if ((!isEmpty(hash) && hash.equals(p.hash)) || (!isEmpty(url) && url.equals(p.url))) {
                return p;
            }
        }
        return null;
    }

    private Collection addCollection(long uid, long pid, Board b, String description, String address, String latitude,
                                     String longitude) {
        for (Collection c : collections.values()) {
            if (c.pid == pid && c.bid == b.bid) {
                throw new Refusal(400, "已经采用到 " + b.title);
            }
        }
        Collection c = new Collection();
        c.clid = nextClid++;
        c.pid = pid;
        c.bid = b.bid;
        c.uid = uid;
        c.time = now();
        c.description = description == null ? "" : description;
        setLocation(c, address, latitude, longitude);
        collections.put(c.clid, c);
        return c;
    }

    private static void setLocation(Collection c, String address, String latitude, String longitude) {
        boolean none = isEmpty(address);
        c.address = none ? "" : address;
        c.latitude = none || latitude == null ? "" : latitude;
        c.longitude = none || longitude == null ? "" : longitude;
    }

    /**
     * 上传一张图片到自己的方案。文件（hash）或地址已有图片时不再新建，只把那张图片采用到这个方案。
     *
     * @return 这次的采用
     */
    public synchronized Collection upload(long uid, long bid, String title, String description, String category,
                                          String url, String website, String hash, String address, String latitude,
                                          String longitude) {
        Board b = ownBoard(uid, bid);
        if (isEmpty(url)) {
            throw new Refusal(400, "图片地址为空");
        }
        Product p = productOf(hash, url);
        if (p == null) {
            p = new Product();
            p.pid = nextPid++;
            p.uploaderUid = uid;
            p.time = now();
            p.title = title == null ? "" : title;
            p.description = description == null ? "" : description;
            p.category = category == null ? "" : category;
            p.url = url;
            p.website = website == null ? "" : website;
            p.hash = hash == null ? "" : hash;
            products.put(p.pid, p);
        }
        return addCollection(uid, p.pid, b, description, address, latitude, longitude);
    }

    /** 新图片上传后要补充的信息字段；没有时为空 */
    public synchronized String[][] fieldsToFill(long pid) {
        String[][] fields = categoryFields.get(products.get(pid).category);
        return fields == null ? new String[0][] : fields;
    }

    /** 把别人的（或自己的）图片采用到自己的方案 */
    public synchronized Collection collect(long uid, long pid, long bid, String description, String address,
                                           String latitude, String longitude) {
        if (!products.containsKey(pid)) {
            throw new Refusal(404, "图片不存在");
        }
        return addCollection(uid, pid, ownBoard(uid, bid), description, address, latitude, longitude);
    }

    private Collection ownCollection(long uid, long clid) {
        Collection c = collections.get(clid);
        if (c == null) {
            throw new Refusal(404, "图片不存在");
        }
        if (c.uid != uid) {
            throw new Refusal(403, "只能修改自己采用的图片");
        }
        return c;
    }

    /** 改采用的说明、方案、位置；上传者还可以改图片的标题和分类 */
    public synchronized Collection editCollection(long uid, long clid, String title, String description, long bid,
                                                  String category, String address, String latitude, String longitude) {
        Collection c = ownCollection(uid, clid);
        if (bid != c.bid) {
            Board b = ownBoard(uid, bid);
            for (Collection other : collections.values()) {
                if (other.pid == c.pid && other.bid == bid) {
                    throw new Refusal(400, "已经采用到 " + b.title);
                }
            }
            c.bid = bid;
        }
        c.description = description == null ? "" : description;
        setLocation(c, address, latitude, longitude);
        Product p = products.get(c.pid);
        if (p.uploaderUid == uid) {
            p.title = title == null ? "" : title;
            p.description = c.description;
            if (!isEmpty(category)) {
                p.category = category;
            }
        }
        return c;
    }

    public synchronized void unCollect(long uid, long clid) {
        collections.remove(ownCollection(uid, clid).clid);
    }

    /** @return 之后是否喜欢着 */
    public synchronized boolean toggleLike(long uid, long pid) {
        Product p = products.get(pid);
        if (p == null) {
            throw new Refusal(404, "图片不存在");
        }
        if (p.likes.remove(uid) != null) {
            return false;
        }
        p.likes.put(uid, now());
        return true;
    }

    /** uid 喜欢的图片，喜欢得晚的在前 */
    public synchronized List<Product> likedBy(long uid) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.likes.containsKey(uid)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.likes.get(uid), a.likes.get(uid)));
        return list;
    }

    /** uid 的采用（看得到的），新的在前 */
    public synchronized List<Collection> collectionsBy(long viewerUid, long uid) {
        List<Collection> list = new ArrayList<>();
        for (Collection c : collections.values()) {
            if (c.uid == uid && isVisible(viewerUid, c)) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** 所有看得到的采用，新的在前 */
    public synchronized List<Collection> visibleCollections(long viewerUid) {
        List<Collection> list = new ArrayList<>();
        for (Collection c : collections.values()) {
            if (isVisible(viewerUid, c)) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** 看得到的图片，每张用它最新的一条采用代表，新的在前 */
    public synchronized List<Collection> visibleProducts(long viewerUid) {
        List<Collection> list = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (Collection c : visibleCollections(viewerUid)) {
            if (seen.add(c.pid)) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- 评论 ----

    public synchronized Comment addComment(long uid, long pid, long replyCid, String content) {
        Product p = products.get(pid);
        if (p == null) {
            throw new Refusal(404, "图片不存在");
        }
        if (isEmpty(content == null ? null : content.replaceAll("<[^>]*>", ""))) {
            throw new Refusal(400, "评论不能为空");
        }
        if (replyCid > 0 && commentOf(p, replyCid) == null) {
            throw new Refusal(404, "回复的评论已被删除");
        }
        Comment c = new Comment();
        c.cid = nextCid++;
        c.uid = uid;
        c.replyCid = replyCid;
        c.content = content;
        c.time = now();
        p.comments.add(c);
        return c;
    }

    private static Comment commentOf(Product p, long cid) {
        for (Comment c : p.comments) {
            if (c.cid == cid) {
                return c;
            }
        }
        return null;
    }

    private Comment comment(long cid, Product[] owner) {
        for (Product p : products.values()) {
            Comment c = commentOf(p, cid);
            if (c != null) {
                owner[0] = p;
                return c;
            }
        }
        throw new Refusal(404, "评论已被删除");
    }

    /** 只能删除自己的评论 */
    public synchronized void deleteComment(long uid, long cid) {
        Product[] owner = new Product[1];
        Comment c = comment(cid, owner);
        if (c.uid != uid) {
            throw new Refusal(403, "只能删除自己的评论");
        }
        owner[0].comments.remove(c);
    }

    /** @return 点赞后的评论 */
    public synchronized Comment toggleUpComment(long uid, long cid) {
        Comment c = comment(cid, new Product[1]);
        if (!c.ups.remove(uid)) {
            c.ups.add(uid);
        }
        return c;
    }

    // ---- 产品信息 ----

    /** 上传者补充图片的产品信息 */
    public synchronized void fillInfo(long uid, long pid, Map<String, String> info) {
        Product p = products.get(pid);
        if (p == null) {
            throw new Refusal(404, "图片不存在");
        }
        if (p.uploaderUid != uid) {
            throw new Refusal(403, "只有上传者可以补充信息");
        }
        p.info.putAll(info);
    }

    /** 已有图片中某字段为 value 的产品信息（最早补充的那张），没有时 null */
    public synchronized Map<String, String> infoWith(String name, String value) {
        for (Product p : products.values()) {
            if (value.equals(p.info.get(name))) {
                return new LinkedHashMap<>(p.info);
            }
        }
        return null;
    }

    /** 各字段填过的值（不重复，按先后），作为选择时的候选 */
    public synchronized Map<String, List<String>> infoCandidates() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (Product p : products.values()) {
            for (Map.Entry<String, String> e : p.info.entrySet()) {
                List<String> values = map.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                for (String v : e.getValue().split(",")) {
                    if (!v.isEmpty() && !values.contains(v)) {
                        values.add(v);
                    }
                }
            }
        }
        return map;
    }

    // ---- 位置 ----

    /** 两点间的距离（公里），坐标无效时为无穷大 */
    public static double distanceKm(String lat1, String lon1, double lat2, double lon2) {
        double lat, lon;
        try {
            lat = Double.parseDouble(lat1);
            lon = Double.parseDouble(lon1);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.POSITIVE_INFINITY;
        }
        if (lat == 0 && lon == 0) {
            return Double.POSITIVE_INFINITY;
        }
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** 位置在 NEARBY_KM 以内的图片，每张用离得最近的采用代表，近的在前 */
    public synchronized List<Collection> nearby(long viewerUid, double lat, double lon) {
        Map<Long, Collection> nearest = new LinkedHashMap<>();
        for (Collection c : visibleCollections(viewerUid)) {
            double d = distanceKm(c.latitude, c.longitude, lat, lon);
            Collection best = nearest.get(c.pid);
            if (d <= NEARBY_KM && (best == null || d < distanceKm(best.latitude, best.longitude, lat, lon))) {
                nearest.put(c.pid, c);
            }
        }
        List<Collection> list = new ArrayList<>(nearest.values());
        list.sort((x, y) -> Double.compare(distanceKm(x.latitude, x.longitude, lat, lon),
                distanceKm(y.latitude, y.longitude, lat, lon)));
        return list;
    }
}
