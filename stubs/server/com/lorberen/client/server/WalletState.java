// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: wallets,
// payments and red envelopes, in memory.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.RedEnvelopType;
import com.lorberen.client.app.bean.TransactionRecord;
import com.lorberen.client.app.bean.UserLite;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 钱包：余额从 0 开始，只有支付（计入收入的红包、兑换等）和测试代码（WeplantServer.credit）能增加余额；
 * 余额不够的支付被拒绝。金额内部以分为单位。充值（支付宝、微信）只生成未支付的订单：计费没有重建，不会入账。
 * 读写数据的方法都加锁，因为请求在 MockWebServer 的线程上处理。
 */
public class WalletState {

    /** 免密支付：单次低于 10 元，且当天累计不超过 100 元（与 App 的 ConfirmPayDialog 相同） */
    static final long WITHOUT_PSW_ONE_PAYOUT = 1000;
    static final long WITHOUT_PSW_DAY_PAYOUT = 10000;
    /** 最低提现金额（与 App 的 MyWalletActivity.WITHDRAW_MIN 相同） */
    static final long WITHDRAW_MIN = 1000;

    /** 拒绝一个请求：HTTP 状态码和给用户看的 msg */
    public static class Refusal extends RuntimeException {
        public final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Record {
        String title;
        long cents, time, receiverUid;
        boolean readed;
    }

    private static class Wallet {
        long balance, totalIncome, totalPayout;
        /** todayPayout 所属的日期 yyyy-MM-dd */
        String payoutDay = "";
        long todayPayout;
        final List<Record> records = new ArrayList<>();
    }

    private final Map<Long, Wallet> wallets = new HashMap<>();
    private final List<ApiData.Help> help = new ArrayList<>();

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** 元（请求中的数字）转为分；超过两位小数的金额无效 */
    static long toCents(JSONObject body, String key) {
        String text = body.getString(key);
        if (text == null || text.isEmpty()) {
            throw new Refusal(400, "金额无效");
        }
        try {
            return new BigDecimal(text).movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Refusal(400, "金额无效");
        }
    }

    static float toYuan(long cents) {
        return new BigDecimal(cents).movePointLeft(2).floatValue();
    }

    private Wallet wallet(long uid) {
        Wallet w = wallets.get(uid);
        if (w == null) {
            w = new Wallet();
            wallets.put(uid, w);
        }
        if (!w.payoutDay.equals(today())) {
            w.payoutDay = today();
            w.todayPayout = 0;
        }
        return w;
    }

    /** 入账一笔收入 */
    synchronized void income(long uid, long cents, String title) {
        Wallet w = wallet(uid);
        w.balance += cents;
        w.totalIncome += cents;
        addRecord(w, title, cents, uid);
    }

    /**
     * 从余额支付；余额不够时拒绝。超过免密额度时 password 必须是用户的密码（App 用登录密码作支付密码）。
     */
    synchronized void pay(ServerState.User me, long cents, String password, String title) {
        Wallet w = wallet(me.uid);
        if ((cents >= WITHOUT_PSW_ONE_PAYOUT || w.todayPayout + cents > WITHOUT_PSW_DAY_PAYOUT)
                && (me.password == null || !me.password.equals(password))) {
            throw new Refusal(400, "支付密码错误");
        }
        charge(me, cents, title);
    }

    /** 从余额支付，不查支付密码（置顶的请求不带密码）；余额不够时拒绝 */
    private void charge(ServerState.User me, long cents, String title) {
        Wallet w = wallet(me.uid);
        if (cents <= 0) {
            throw new Refusal(400, "金额无效");
        }
        if (cents > w.balance) {
            throw new Refusal(400, "余额不足");
        }
        payout(w, cents, title);
    }

    private static void payout(Wallet w, long cents, String title) {
        w.balance -= cents;
        w.totalPayout += cents;
        w.todayPayout += cents;
        addRecord(w, title, cents, 0);
    }

    private static void addRecord(Wallet w, String title, long cents, long receiverUid) {
        Record r = new Record();
        r.title = title;
        r.cents = cents;
        r.time = now();
        r.receiverUid = receiverUid;
        w.records.add(0, r);
    }

    synchronized long balance(long uid) {
        return wallet(uid).balance;
    }

    public synchronized ApiData.WalletSummary summary(ServerState.User me) {
        Wallet w = wallet(me.uid);
        ApiData.WalletSummary s = new ApiData.WalletSummary();
        s.balance = toYuan(w.balance);
        s.totalIncome = toYuan(w.totalIncome);
        s.totalPayout = toYuan(w.totalPayout);
        s.todayPayout = toYuan(w.todayPayout);
        return s;
    }

    /** 收支记录，新的在前；返回后都记为已读 */
    public synchronized List<TransactionRecord> records(ServerState.User me) {
        List<TransactionRecord> list = new ArrayList<>();
        for (Record r : wallet(me.uid).records) {
            TransactionRecord t = new TransactionRecord();
            t.title = r.title;
            t.amount = toYuan(r.cents);
            t.time = r.time;
            t.receiverUid = r.receiverUid;
            t.readed = r.readed;
            r.readed = true;
            list.add(t);
        }
        return list;
    }

    public synchronized List<ApiData.Help> help() {
        return new ArrayList<>(help);
    }

    synchronized void addHelp(String title, String answer) {
        ApiData.Help h = new ApiData.Help();
        h.title = title;
        h.answer = answer;
        help.add(h);
    }

    // 充值：只发预支付订单号。支付结果本应由支付宝、微信通知服务端，计费没有重建，所以订单永远未支付、不入账

    public ApiData.PayPrepareAlipay prepareAlipay() {
        ApiData.PayPrepareAlipay prepare = new ApiData.PayPrepareAlipay();
        prepare.orderId = newOrderId();
        return prepare;
    }

    public ApiData.PayPrepareWxpay prepareWxpay(long cents) {
        if (cents <= 0) {
            throw new Refusal(400, "金额无效");
        }
        ApiData.PayPrepareWxpay prepare = new ApiData.PayPrepareWxpay();
        prepare.appid = "YOUR_WECHAT_APP_ID";
        prepare.partnerid = "stand-in";
        prepare.prepayid = newOrderId();
        prepare.noncestr = newOrderId();
        prepare.timestamp = String.valueOf(now());
        prepare.packageValue = "Sign=WXPay";
        // The sign is empty and appid and partnerid are fixed, unlike a real WeChat Pay prepay
        // order, whose sign is computed with the merchant key over these fields.
        prepare.sign = "";
        return prepare;
    }

    private static String newOrderId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 提现到支付宝：至少 10 元，不超过余额；由服务端打款，这里只扣余额、记一笔支出 */
    public synchronized void withdraw(ServerState.User me, JSONObject body) {
        long cents = toCents(body, "amount");
        Wallet w = wallet(me.uid);
        if (cents < WITHDRAW_MIN) {
            throw new Refusal(400, "提现金额不能少于" + WITHDRAW_MIN / 100 + "元");
        }
        if (cents > w.balance) {
            throw new Refusal(400, "余额不足");
        }
        payout(w, cents, "提现到支付宝");
    }

    // 转发收益：转发的链接在 App 之外（H5 页）被阅读，阅读数只能由测试写入；流量主（flowmate）的每周收益由平台结算，
    // 同样由测试写入（WeplantServer.addFlowEarning）。兑换把未兑换的收益转入钱包。

    /** flowmate 的取值，与 App 的 MyForwardActivity 相同：0 未申请，2 审核中，1 已通过 */
    static final int FLOW_REQUEST = 0, FLOW_SUCCESS = 1, FLOW_CHECK = 2;
    /** 申请流量主所需的累计阅读数（与 App 的 MyForwardActivity.MIN_WEEK_NUM 相同） */
    static final int FLOW_MATE_MIN_READS = 100;

    /** 一篇转发：被阅读的时间（秒），每次阅读一条 */
    static class Forward {
        long qid, time;
        final List<Long> reads = new ArrayList<>();
    }

    private static class FlowWeek {
        String firstDay, lastDay;
        int count;
        long cents;
    }

    private static class Exchange {
        long cents, time;
    }

    private static class FlowAccount {
        int flowmate = FLOW_REQUEST;
        final List<Forward> forwards = new ArrayList<>();
        final List<FlowWeek> weeks = new ArrayList<>();
        final List<Exchange> exchanges = new ArrayList<>();
    }

    private final Map<Long, FlowAccount> flowAccounts = new HashMap<>();

    private FlowAccount flow(long uid) {
        FlowAccount account = flowAccounts.get(uid);
        if (account == null) {
            account = new FlowAccount();
            flowAccounts.put(uid, account);
        }
        return account;
    }

    private Forward forward(long uid, long qid) {
        for (Forward f : flow(uid).forwards) {
            if (f.qid == qid) {
                return f;
            }
        }
        Forward f = new Forward();
        f.qid = qid;
        f.time = now();
        flow(uid).forwards.add(0, f);
        return f;
    }

    /** uid 把帖子 qid 分享了出去（App 报告分享成功） */
    synchronized void forwarded(long uid, long qid) {
        forward(uid, qid);
    }

    /** uid 转发的帖子 qid 的链接被读了 count 次 */
    synchronized void forwardRead(long uid, long qid, int count) {
        Forward f = forward(uid, qid);
        for (int i = 0; i < count; i++) {
            f.reads.add(now());
        }
    }

    public synchronized int flowmate(long uid) {
        return flow(uid).flowmate;
    }

    /** 平台审核通过流量主的申请 */
    synchronized void approveFlowMate(long uid) {
        flow(uid).flowmate = FLOW_SUCCESS;
    }

    synchronized void addFlowEarning(long uid, String firstDay, String lastDay, int count, long cents) {
        FlowWeek week = new FlowWeek();
        week.firstDay = firstDay;
        week.lastDay = lastDay;
        week.count = count;
        week.cents = cents;
        flow(uid).weeks.add(week);
    }

    private static int readsSince(Forward f, long since) {
        int n = 0;
        for (long time : f.reads) {
            if (time >= since) n++;
        }
        return n;
    }

    /** 所有人转发 qid 得到的阅读数 */
    private int totalReads(long qid) {
        int n = 0;
        for (FlowAccount account : flowAccounts.values()) {
            for (Forward f : account.forwards) {
                if (f.qid == qid) n += f.reads.size();
            }
        }
        return n;
    }

    /** 我的转发：今天、本周（从周一起）和累计的阅读数；帖子的标题和类型由调用者按 qid 填写 */
    public synchronized ApiData.ForwardsData forwards(ServerState.User me) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long today = day.getTimeInMillis() / 1000;
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long week = day.getTimeInMillis() / 1000;

        ApiData.ForwardsData data = new ApiData.ForwardsData();
        data.postList = new ArrayList<>();
        for (Forward f : flow(me.uid).forwards) {
            data.countDay += readsSince(f, today);
            data.countWeek += readsSince(f, week);
            data.countTotal += f.reads.size();
            ApiData.ForwardsData.ForwardPost post = new ApiData.ForwardsData.ForwardPost();
            post.qid = (int) f.qid;
            post.time = (int) f.time;
            post.count = f.reads.size();
            post.total = totalReads(f.qid);
            data.postList.add(post);
        }
        return data;
    }

    /** 申请成为流量主：累计阅读数须达到 100，之后等平台审核 */
    public synchronized void askForFlowMate(ServerState.User me) {
        FlowAccount account = flow(me.uid);
        if (account.flowmate == FLOW_SUCCESS) {
            throw new Refusal(400, "已经是流量主了");
        }
        int reads = 0;
        for (Forward f : account.forwards) {
            reads += f.reads.size();
        }
        if (reads < FLOW_MATE_MIN_READS) {
            throw new Refusal(400, "累计阅读量还没达到" + FLOW_MATE_MIN_READS + "次");
        }
        account.flowmate = FLOW_CHECK;
    }

    public synchronized ApiData.ExchangeData exchangeData(ServerState.User me) {
        FlowAccount account = flow(me.uid);
        ApiData.ExchangeData data = new ApiData.ExchangeData();
        data.list = new ArrayList<>();
        data.exchanges = new ArrayList<>();
        long total = 0;
        for (FlowWeek w : account.weeks) {
            ApiData.ExchangeData.Exchange row = data.new Exchange();
            row.firstDayOfWeek = w.firstDay;
            row.lastDayOfWeek = w.lastDay;
            row.count = w.count;
            row.amount = toYuan(w.cents);
            data.list.add(row);
            total += w.cents;
        }
        data.total = toYuan(total);
        for (Exchange e : account.exchanges) {
            ApiData.ExchangeData.ExchangeHistory row = data.new ExchangeHistory();
            row.title = EXCHANGE_TITLE;
            row.amount = toYuan(e.cents);
            row.time = (int) e.time;
            data.exchanges.add(row);
        }
        return data;
    }

    static final String EXCHANGE_TITLE = "流量兑换";

    /** 流量主把全部未兑换的收益转入钱包 */
    public synchronized void exchangeFlow(ServerState.User me) {
        FlowAccount account = flow(me.uid);
        if (account.flowmate != FLOW_SUCCESS) {
            throw new Refusal(403, "还不是流量主");
        }
        long total = 0;
        for (FlowWeek w : account.weeks) {
            total += w.cents;
        }
        if (total <= 0) {
            throw new Refusal(400, "没有可兑换的流量");
        }
        account.weeks.clear();
        Exchange e = new Exchange();
        e.cents = total;
        e.time = now();
        account.exchanges.add(0, e);
        income(me.uid, total, EXCHANGE_TITLE);
    }

    // 红包：发红包从余额付款；每个红包在被抢时才定下金额（拼手气随机，普通红包每个相同），抢到的钱入账抢到的人。
    // 规则与 App 的 PublishRedEnvelopActivity 相同：1 至 200 个，每个至少 0.1 元、至多 200 元，拼手气总额至多 5000 元。

    static final int MAX_PACKET_NUM = 200;
    static final long MIN_PACKET = 10, MAX_PACKET = 20000, MAX_TOTAL = 500000;

    private static class Grab {
        long uid, cents, time;
        String name;
    }

    private static class Envelope {
        long lmid, uid, time;
        String name, message, key;
        RedEnvelopType type;
        int count;
        long total;
        final List<Grab> grabs = new ArrayList<>();
        /** 点赞的人：uid -> 名字，按先后 */
        final Map<Long, String> ups = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();

        long grabbed() {
            long sum = 0;
            for (Grab g : grabs) sum += g.cents;
            return sum;
        }

        Grab grabOf(long uid) {
            for (Grab g : grabs) {
                if (g.uid == uid) return g;
            }
            return null;
        }

        boolean finished() {
            return grabs.size() >= count;
        }
    }

    private final Map<Long, Envelope> envelopes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextLmid = 1;
    private long nextCid = 1;

    /** 发红包：检查个数和金额，从余额付款（超过免密额度要支付密码） */
    public synchronized ApiData.RedEnvelopPublish publish(ServerState.User me, JSONObject body) {
        int count = body.getIntValue("count");
        long total = toCents(body, "amount");
        RedEnvelopType type = RedEnvelopType.valueOf(body.getString("type"));
        if (count < 1 || count > MAX_PACKET_NUM) {
            throw new Refusal(400, "红包个数须在1到" + MAX_PACKET_NUM + "个之间");
        }
        if (total < MIN_PACKET * count) {
            throw new Refusal(400, "单个红包金额不能小于0.1元");
        }
        if (type == RedEnvelopType.fixed ? total > MAX_PACKET * count : total > Math.min(MAX_PACKET * count, MAX_TOTAL)) {
            throw new Refusal(400, type == RedEnvelopType.fixed || total <= MAX_TOTAL
                    ? "单个红包金额不能大于200元" : "红包总金额不能大于5000元");
        }
        pay(me, total, body.getString("password"), "发红包");

        Envelope e = new Envelope();
        e.lmid = nextLmid++;
        e.uid = me.uid;
        e.name = me.name;
        e.time = now();
        e.type = type;
        e.count = count;
        e.total = total;
        e.message = body.getString("message");
        e.key = body.getString("key") == null ? "" : body.getString("key");
        envelopes.put(e.lmid, e);

        ApiData.RedEnvelopPublish reply = new ApiData.RedEnvelopPublish();
        reply.luckymoneyId = e.lmid;
        reply.wishMessage = e.message;
        reply.locked = !e.key.isEmpty();
        return reply;
    }

    private Envelope envelope(long lmid) {
        Envelope e = envelopes.get(lmid);
        if (e == null) {
            throw new Refusal(404, "红包不存在");
        }
        return e;
    }

    /** 下一个红包的金额：最后一个拿走余下的；拼手气在 0.1 元和余下平均数的两倍之间随机，且给后面的每个留够 0.1 元 */
    private long nextPacket(Envelope e) {
        long left = e.total - e.grabbed();
        int n = e.count - e.grabs.size();
        if (n == 1) {
            return left;
        }
        if (e.type == RedEnvelopType.fixed) {
            return e.total / e.count;
        }
        long max = Math.min(2 * left / n, left - MIN_PACKET * (n - 1));
        return max <= MIN_PACKET ? MIN_PACKET : MIN_PACKET + (long) (random.nextDouble() * (max - MIN_PACKET + 1));
    }

    /** 红包在 me 看来的状态；抢完而 me 没抢到时带 errorMessage */
    private ApiData.RedEnvelopInfo info(Envelope e, long me) {
        ApiData.RedEnvelopInfo info = new ApiData.RedEnvelopInfo();
        info.lmid = e.lmid;
        info.uid = e.uid;
        info.name = e.name;
        info.type = e.type;
        info.message = e.message;
        info.locked = !e.key.isEmpty();
        info.countTotal = e.count;
        info.amountTotal = toYuan(e.total);
        info.amountTotalGrabbed = toYuan(e.grabbed());
        Grab mine = e.grabOf(me);
        info.opened = mine != null;
        info.amountGrabbed = mine == null ? 0 : toYuan(mine.cents);
        info.items = new ArrayList<>();
        Grab best = null;
        for (Grab g : e.grabs) {
            if (best == null || g.cents > best.cents) best = g;
        }
        for (Grab g : e.grabs) {
            ApiData.GrabInfo item = new ApiData.GrabInfo();
            item.uid = g.uid;
            item.name = g.name;
            item.amount = toYuan(g.cents);
            item.timestamp = g.time;
            // 手气最佳：拼手气红包抢完后金额最大的那个
            item.bestLuck = e.finished() && e.type == RedEnvelopType.random && g == best;
            info.items.add(item);
        }
        if (e.finished()) {
            info.timeTotalSpent = e.grabs.get(e.grabs.size() - 1).time - e.time;
            if (mine == null) {
                info.errorMessage = "手慢了，红包派完了";
            }
        }
        return info;
    }

    public synchronized ApiData.RedEnvelopInfo status(ServerState.User me, long lmid) {
        return info(envelope(lmid), me.uid);
    }

    /** 抢红包：口令红包要对上口令；抢到的钱入账。已抢过的返回原来的结果，抢完的返回 errorMessage */
    public synchronized ApiData.RedEnvelopInfo grab(ServerState.User me, long lmid, JSONObject body) {
        Envelope e = envelope(lmid);
        String key = body.getString("key");
        if (!e.key.isEmpty() && !e.key.equals(key)) {
            throw new Refusal(400, "口令不对，再想想");
        }
        if (e.grabOf(me.uid) == null && !e.finished()) {
            Grab g = new Grab();
            g.uid = me.uid;
            g.name = me.name;
            g.cents = nextPacket(e);
            g.time = now();
            e.grabs.add(g);
            income(me.uid, g.cents, "抢到" + e.name + "的红包");
        }
        return info(e, me.uid);
    }

    /** 时间流中的红包条目（publish-luckymoney），字段即 FeedParser.Timeline 读的那些，新的在后 */
    public synchronized List<JSONObject> envelopeFeeds(long me) {
        List<JSONObject> feeds = new ArrayList<>();
        for (Envelope e : envelopes.values()) {
            JSONObject json = new JSONObject();
            json.put("type", "publish-luckymoney");
            json.put("timestamp", e.time);
            json.put("uid", e.uid);
            json.put("name", e.name);
            json.put("title", e.name + " 发了个红包");
            json.put("location", "");
            json.put("lmid", e.lmid);
            json.put("message", e.message);
            json.put("locked", !e.key.isEmpty());
            json.put("opened", e.grabOf(me) != null);
            json.put("countUp", e.ups.size());
            json.put("up", e.ups.containsKey(me));
            feeds.add(json);
        }
        return feeds;
    }

    public synchronized ApiData.RedEnvelopDetail detail(ServerState.User me, long lmid) {
        Envelope e = envelope(lmid);
        ApiData.RedEnvelopDetail detail = new ApiData.RedEnvelopDetail();
        ApiData.RedEnvelopDetail.Meta meta = detail.new Meta();
        meta.lmid = e.lmid;
        meta.uid = e.uid;
        meta.name = e.name;
        meta.type = e.type;
        meta.message = e.message;
        meta.time = e.time;
        meta.locked = !e.key.isEmpty();
        meta.opened = e.grabOf(me.uid) != null;
        meta.countUp = e.ups.size();
        meta.up = e.ups.containsKey(me.uid);
        detail.meta = meta;
        detail.comments = new ArrayList<>(e.comments);
        for (Map.Entry<Long, String> up : e.ups.entrySet()) {
            detail.votes.add(new UserLite(up.getKey(), up.getValue()));
        }
        return detail;
    }

    /** 点赞，再调用则取消 */
    public synchronized ApiData.Zan zan(ServerState.User me, long lmid) {
        Envelope e = envelope(lmid);
        if (e.ups.remove(me.uid) == null) {
            e.ups.put(me.uid, me.name);
        }
        ApiData.Zan zan = new ApiData.Zan();
        zan.up = e.ups.containsKey(me.uid);
        zan.countUp = e.ups.size();
        return zan;
    }

    /** 评论红包（回复 replyCid，0 为直接评论） */
    public synchronized ApiData.NewComment comment(ServerState.User me, long lmid, long replyCid, JSONObject body) {
        Envelope e = envelope(lmid);
        String content = body.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal(400, "评论不能为空");
        }
        Comment c = new Comment();
        c.cid = nextCid++;
        c.uid = me.uid;
        c.name = me.name;
        c.content = content;
        c.time = now();
        c.replyCid = replyCid;
        for (Comment replied : e.comments) {
            if (replied.cid == replyCid) c.replyName = replied.name;
        }
        e.comments.add(c);
        ApiData.NewComment reply = new ApiData.NewComment();
        reply.cid = c.cid;
        reply.time = c.time;
        reply.location = c.location;
        return reply;
    }

    /** 我的红包：发出的（金额为总额）和抢到的（金额为抢到的数，名字为发的人），新的在前 */
    public synchronized ApiData.RedEnvelopHistory history(ServerState.User me) {
        ApiData.RedEnvelopHistory history = new ApiData.RedEnvelopHistory();
        history.published = new ArrayList<>();
        history.received = new ArrayList<>();
        for (Envelope e : envelopes.values()) {
            if (e.uid == me.uid) {
                history.published.add(0, historyItem(e, e.total, null));
            }
            Grab mine = e.grabOf(me.uid);
            if (mine != null) {
                ApiData.RedEnvelopHistory.Item item = historyItem(e, mine.cents, e.name);
                item.time = mine.time;
                for (ApiData.GrabInfo g : info(e, me.uid).items) {
                    if (g.uid == me.uid) item.bestLuck = g.bestLuck;
                }
                history.received.add(0, item);
            }
        }
        return history;
    }

    private static ApiData.RedEnvelopHistory.Item historyItem(Envelope e, long cents, String name) {
        ApiData.RedEnvelopHistory.Item item = new ApiData.RedEnvelopHistory.Item();
        item.lmid = e.lmid;
        item.time = e.time;
        item.amount = toYuan(cents);
        item.message = e.message;
        item.name = name;
        item.type = e.type.name();
        return item;
    }

    // 付费置顶：置顶 24 小时，覆盖的人（全局为所有人；分类置顶为所选账号的粉丝和关注所选话题的人）每人 0.1 元。
    // 覆盖的人由调用者按关注关系算出。

    static final long STICKY_PRICE_PER_USER = 10;
    static final long STICKY_DURATION = 24 * 3600;
    static final String STICKY_DURATION_TITLE = "24小时";

    private static class Sticky {
        long qid, uid, until;
        Set<Long> covered;
    }

    private final List<Sticky> stickies = new ArrayList<>();

    private Sticky activeSticky(long qid) {
        for (Sticky s : stickies) {
            if (s.qid == qid && s.until > now()) return s;
        }
        return null;
    }

    public synchronized boolean isSticky(long qid) {
        return activeSticky(qid) != null;
    }

    /** 帖子 qid 是否正置顶给 uid 看 */
    public synchronized boolean isStickyFor(long qid, long uid) {
        Sticky s = activeSticky(qid);
        return s != null && s.covered.contains(uid);
    }

    static float stickyPrice(int covered) {
        return toYuan(covered * STICKY_PRICE_PER_USER);
    }

    /** 置顶帖子：付请求中的金额（即 App 最后一次询价的结果）；已在置顶中或余额不够时不成功 */
    public synchronized ApiData.PostStickySet setSticky(ServerState.User me, long qid, Set<Long> covered, JSONObject body) {
        ApiData.PostStickySet reply = new ApiData.PostStickySet();
        try {
            if (activeSticky(qid) != null) {
                throw new Refusal(400, "此帖已在置顶中");
            }
            charge(me, toCents(body, "amount"), "置顶帖子");
        } catch (Refusal refusal) {
            reply.success = false;
            reply.message = refusal.getMessage();
            return reply;
        }
        Sticky s = new Sticky();
        s.qid = qid;
        s.uid = me.uid;
        s.until = now() + STICKY_DURATION;
        s.covered = covered;
        stickies.add(s);
        reply.success = true;
        return reply;
    }
}
