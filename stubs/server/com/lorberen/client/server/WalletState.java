// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: wallets,
// payments and red envelopes (issue 9), in memory.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.TransactionRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 钱包：余额从 0 开始，只有支付（计入收入的红包、兑换等）和测试代码（WeplantServer.credit）能增加余额；
 * 余额不够的支付被拒绝。金额内部以分为单位。充值（支付宝、微信）只生成未支付的订单：计费没有重建，不会入账。
 * 所有方法都加锁，因为请求在 MockWebServer 的线程上处理。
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
        if (cents <= 0) {
            throw new Refusal(400, "金额无效");
        }
        if (cents > w.balance) {
            throw new Refusal(400, "余额不足");
        }
        if ((cents >= WITHOUT_PSW_ONE_PAYOUT || w.todayPayout + cents > WITHOUT_PSW_DAY_PAYOUT)
                && !me.password.equals(password)) {
            throw new Refusal(400, "支付密码错误");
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
}
