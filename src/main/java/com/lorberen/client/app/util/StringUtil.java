/*
 * Collects stateless string helpers: input validation, conversion between comma-separated id
 * strings and lists or arrays, number and time formatting, HTML and URL text extraction, @-mention
 * linking, lenient org.json accessors, MD5 hashing and asset reading. The one separator constant
 * is shared by every id join and split, so those functions round-trip each other. toHex is
 * package-private and also serves MD5's file hash.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.lorberen.client.app.bean.UserLite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * A fixed charset makes hashes and asset text independent of the platform default.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 用户 id 等的分隔符，拼成一个 url path 段，如 "3,8,15"
     */
    private static final String SEPARATOR = ",";

    private StringUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * null, "" 或者只有空白字符（含全角空格、不换行空格）
     */
    public static boolean isEmptyOrAllWhiteSpace(String s) {
        if (isEmpty(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Both tests are needed: isWhitespace rejects the no-break space and isSpaceChar
            // rejects tab and newline, so a character ends the scan only when both reject it.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ 校验

    /**
     * 11 位大陆手机号，1 开头
     */
    public static boolean isValidPhone(String phone) {
        // matches already requires the whole string; Java's \d covers only ASCII digits, so
        // 13800000000 passes while a 12-digit or +86-prefixed number fails.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * 密码至少 6 位
     */
    public static boolean isValidPassword(String psw) {
        return psw != null && psw.length() >= 6;
    }

    /**
     * 用户名去掉首尾空白后至少 2 个字
     */
    public static boolean isValidUsername(String name) {
        // trim strips only characters up to U+0020, so full-width spaces still count toward the
        // two.
        return name != null && name.trim().length() >= 2;
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    // ------------------------------------------------------------------ id 列表

    /**
     * [3, 8, 15] => "3,8,15"
     */
    public static String LongIds2str(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                // The separator goes only between items, so a null or empty list gives "" and one
                // item gives no comma.
                if (i > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(ids.get(i));
            }
        }
        return sb.toString();
    }

    public static String LongIds2str(long[] ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(ids[i]);
            }
        }
        return sb.toString();
    }

    public static String ids2str(List<Long> ids) {
        return LongIds2str(ids);
    }

    /**
     * "3,8,15" => [3, 8, 15]，空串得到空列表
     */
    public static List<Long> str2LongList(String s) {
        List<Long> list = new ArrayList<>();
        if (isEmpty(s)) {
            return list;
        }
        // Items are trimmed and blank ones skipped, so " 3,,8 " gives [3, 8]; a non-numeric item
        // throws NumberFormatException.
        for (String item : s.split(SEPARATOR)) {
            if (!isEmpty(item.trim())) {
                list.add(Long.parseLong(item.trim()));
            }
        }
        return list;
    }

    /**
     * 跳过空项，所以 "".split(",") 得到空数组
     */
    public static long[] stringToLong(String[] strs) {
        List<Long> list = new ArrayList<>();
        // Parsed values are gathered in a list first because skipped blanks leave the final count
        // unknown until the end; strs and its elements must be non-null.
        for (String s : strs) {
            if (!isEmpty(s.trim())) {
                list.add(Long.parseLong(s.trim()));
            }
        }
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    /**
     * "a,b" => [a, b]；null 或 "" 得到空列表
     */
    public static List<String> str2List(String s) {
        if (isEmpty(s)) {
            return new ArrayList<>();
        }
        // Unlike str2LongList, items are neither trimmed nor filtered, so "a,,b" gives [a, , b],
        // though split drops trailing empties and "a,b," gives [a, b]; copying into an ArrayList
        // makes the result resizable, unlike the Arrays.asList view.
        return new ArrayList<>(Arrays.asList(s.split(SEPARATOR)));
    }

    /**
     * 跳过 null 元素，如 [null] => ""
     */
    public static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            boolean first = true;
            // first flips only after a kept item, so the separator never leads: [null, a, null, b]
            // with "," gives "a,b".
            for (String item : list) {
                if (item == null) {
                    continue;
                }
                if (!first) {
                    sb.append(separator);
                }
                sb.append(item);
                first = false;
            }
        }
        return sb.toString();
    }

    public static String join(String[] array, String separator) {
        // A null array becomes a null list, which join turns into "".
        return join(array == null ? null : Arrays.asList(array), separator);
    }

    /**
     * 以 "," 拼接
     */
    public static String jointStrings(ArrayList<String> list) {
        return join(list, SEPARATOR);
    }

    // ------------------------------------------------------------------ 数字、金额、时间

    /**
     * 金额文字：最多两位小数，去掉末尾的 0，如 12.5 => "12.5"，3.0 => "3"，0.125 => "0.13"
     */
    public static String niceFormat(double v) {
        // US symbols fix '.' as the decimal point whatever the device locale, and HALF_UP rounds a
        // tie upward where the default HALF_EVEN would round 0.125 down to 0.12; a new formatter
        // per call means no DecimalFormat instance is shared.
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(v);
    }

    /**
     * 大数缩写，前后可加文字（null 不加），如 (12345, null, "人阅读") => "1.2万人阅读"
     */
    public static String bigNumFormat(int n, String prefix, String suffix) {
        String num;
        // Divides in float and formats one decimal, then drops a trailing .0: 20000 gives "2万",
        // 12345 gives "1.2万", 9999 stays "9999"; negative values take the plain branch.
        if (n >= 100000000) {
            num = trimZeroDecimal(String.format(Locale.US, "%.1f", n / 100000000f)) + "亿";
        } else if (n >= 10000) {
            num = trimZeroDecimal(String.format(Locale.US, "%.1f", n / 10000f)) + "万";
        } else {
            num = String.valueOf(n);
        }
        return (prefix == null ? "" : prefix) + num + (suffix == null ? "" : suffix);
    }

    private static String trimZeroDecimal(String s) {
        // Only an exact ".0" ending is removed, so "1.5" stays.
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    public static String getCurrentDateFormat(String pattern) {
        // A new SimpleDateFormat per call avoids sharing one formatter; the device locale and time
        // zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 服务器时间戳（秒）转为相对时间：刚刚、x分钟前、x小时前、x天前，一周以上显示日期
     */
    public static String tsToHuman(long ts) {
        // ts is in seconds, so now is brought to seconds too; bands use floor division, so diff
        // 7199 gives "1小时前" and 86400 gives "1天前", and a ts in the future gives a negative diff
        // that lands in the first band.
        long now = System.currentTimeMillis() / 1000;
        long diff = now - ts;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return (diff / 60) + "分钟前";
        } else if (diff < 24 * 3600) {
            return (diff / 3600) + "小时前";
        } else if (diff < 7 * 24 * 3600) {
            return (diff / (24 * 3600)) + "天前";
        }

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ts * 1000);
        Calendar today = Calendar.getInstance();
        // Past a week the year is shown only when it differs from the current year.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    /**
     * 时长（毫秒）转为文字，如 90000 => "1分30秒"，3700000 => "1小时1分钟"
     */
    public static String tsToHuman2(long ms) {
        // Minutes are taken modulo an hour and seconds are dropped once hours are shown: 3700000
        // ms is 3700 s, 1 h, 100 s left giving 1 min, and the 40 s are omitted; anything under
        // 1000 ms gives "0秒".
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "小时" + minutes + "分钟" : hours + "小时";
        } else if (minutes > 0) {
            return secs > 0 ? minutes + "分" + secs + "秒" : minutes + "分钟";
        }
        return secs + "秒";
    }

    /**
     * 视频时长（毫秒）转为 mm:ss，如 65000 => "01:05"
     */
    public static String tsToHuman3(long ms) {
        long seconds = ms / 1000;
        // Minutes do not roll over into hours and %02d only pads, so 3725000 ms gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ------------------------------------------------------------------ 文本

    /**
     * 去掉 html 标签，得到纯文本
     */
    public static String extractTextFromHtml(String html) {
        if (isEmpty(html)) {
            return "";
        }
        // Jsoup tolerates malformed markup, and text() joins the text of all elements with
        // whitespace collapsed.
        return Jsoup.parse(html).text();
    }

    /**
     * 取第一句（或第一行）作为标题，超过 maxLength 则截断
     */
    public static String extractTitle(String text, int maxLength) {
        String title = text.trim();
        // The cut is at the first newline or ASCII or full-width sentence mark after trimming,
        // e.g. "你好。世界" gives "你好"; text must be non-null and maxLength counts UTF-16 chars.
        Matcher matcher = Pattern.compile("[\\n。！？!?]").matcher(title);
        if (matcher.find()) {
            title = title.substring(0, matcher.start()).trim();
        }
        if (title.length() > maxLength) {
            title = title.substring(0, maxLength);
        }
        return title;
    }

    /**
     * 最后一个 c 之后的部分，没有 c 时返回 null
     */
    public static String getSuffix(String s, char c) {
        int index = s.lastIndexOf(c);
        if (index < 0) {
            return null;
        }
        // e.g. ("a.b.png", '.') gives "png", and a string ending in c gives "".
        return s.substring(index + 1);
    }

    /**
     * 去掉 url 的 ?query 和 #fragment
     */
    public static String stripUrlQueryParams(String url) {
        // Removing the query first also removes any fragment after it; the second search covers a
        // fragment without a query, e.g. a/b#x gives a/b.
        int index = url.indexOf('?');
        if (index >= 0) {
            url = url.substring(0, index);
        }
        index = url.indexOf('#');
        if (index >= 0) {
            url = url.substring(0, index);
        }
        return url;
    }

    /**
     * 去掉 scheme 和 host，如 http://host/a/1234.png => a/1234.png
     */
    public static String urlRemoveHost(String url) {
        // The pattern takes the scheme, "://", the authority up to the first slash and that slash;
        // a relative path or a url without a scheme is returned unchanged.
        Matcher matcher = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*/?").matcher(url);
        if (matcher.find()) {
            return url.substring(matcher.end());
        }
        return url;
    }

    /**
     * 红包 H5 链接中的红包 id，如 http://host/luckymoney/123?suid=1 => 123，没有则为 0
     */
    public static long getLmidFromH5Url(String url, String prefix) {
        if (isEmpty(url)) {
            return 0;
        }
        // Quoting makes the prefix's dots and slashes match literally; the first prefix followed
        // by a slash and digits wins, and a digit run too long for a long throws
        // NumberFormatException.
        Matcher matcher = Pattern.compile(Pattern.quote(prefix) + "/(\\d+)").matcher(url);
        if (matcher.find()) {
            return Long.parseLong(matcher.group(1));
        }
        return 0;
    }

    /**
     * filter 中的字符有多少个出现在 s 中（用于搜索结果排序）
     */
    public static int getMatchCountByChar(String s, String filter) {
        int count = 0;
        for (int i = 0; i < filter.length(); i++) {
            // Counts filter positions, so a character repeated in filter counts once per
            // occurrence: ("abc", "aa") gives 2.
            if (s.indexOf(filter.charAt(i)) >= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 内容 html 中第一张图片的 url，没有则为 ""
     */
    public static String getShareThumbnail(String contentHtml) {
        if (isEmpty(contentHtml)) {
            return "";
        }
        // Takes the first img element that has a src attribute, in document order.
        Element img = Jsoup.parse(contentHtml).select("img[src]").first();
        return img == null ? "" : img.attr("src");
    }

    /**
     * 把文本中的 "@用户名" 换成 html 链接 &lt;a href="/user/{uid}"&gt;@用户名&lt;/a&gt;，
     * 同时把这些用户的 uid 放入 atUids（可为 null）。
     *
     * @param atUsers  key 为 "@用户名"
     * @param withLink false 时文本不变，只收集 uid
     */
    public static String replaceAtUserNameToHtml(String text, Map<String, UserLite> atUsers, JSONArray atUids, boolean withLink) {
        // Empty text or no users returns text unchanged and leaves atUids untouched.
        if (isEmpty(text) || atUsers == null || atUsers.isEmpty()) {
            return text;
        }
        // 长的名字优先匹配，"@Anna" 不会被当成 "@Ann"
        List<String> names = new ArrayList<>(atUsers.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.length() - o1.length();
            }
        });
        // Names are quoted and joined with | in the sorted order; alternation takes the first
        // alternative that matches at a position, which is why the longest-first sort decides the
        // match.
        StringBuilder regex = new StringBuilder();
        for (String name : names) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(name));
        }

        // added keeps a uid from being put into atUids twice when a name repeats or two names map
        // to the same user.
        Set<Long> added = new HashSet<>();
        Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String atName = matcher.group();
            UserLite user = atUsers.get(atName);
            if (atUids != null && added.add(user.uid)) {
                atUids.put(user.uid);
            }
            String replacement = withLink
                    ? String.format(Locale.US, "<a href=\"/user/%d\">%s</a>", user.uid, atName)
                    : atName;
            // quoteReplacement keeps '$' and '\' in a name or link from being read as group
            // references by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    // ------------------------------------------------------------------ json (org.json)

    public static JSONObject makeJso(String s) {
        // Null, empty or malformed input all yield a new empty JSONObject, so callers can read
        // from the result without a null check.
        if (!isEmpty(s)) {
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public static String jsonGetString(JSONObject jso, String key) {
        // isNull is true for both a missing key and JSON null, so both give "" instead of the text
        // "null" that optString returns for JSON null.
        return jso.isNull(key) ? "" : jso.optString(key, "");
    }

    public static int jsonGetInt(JSONObject jso, String key) {
        // A missing key or a value that cannot be converted gives 0.
        return jso.optInt(key, 0);
    }

    public static long jsonGetLong(JSONObject jso, String key) {
        return jso.optLong(key, 0);
    }

    public static boolean jsonGetBoolean(JSONObject jso, String key) {
        return jso.optBoolean(key, false);
    }

    public static String jsonArrayGetString(JSONArray jsa, int index) {
        return jsa.isNull(index) ? "" : jsa.optString(index, "");
    }

    /**
     * json 数组字段拼成 "a,b,c"，没有该字段时为 ""
     */
    public static String jsonStrListCombin(JSONObject jso, String key) {
        // A key that is absent or not an array gives ""; null elements become empty items, so
        // ["a", null] gives "a,".
        JSONArray jsa = jso.optJSONArray(key);
        StringBuilder sb = new StringBuilder();
        if (jsa != null) {
            for (int i = 0; i < jsa.length(); i++) {
                if (i > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(jsonArrayGetString(jsa, i));
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ 其他

    /**
     * 小写 16 进制 md5
     */
    public static String stringMD5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes; MD5 must be present on every Java platform, so its absence
            // is rethrown unchecked rather than returned.
            return toHex(digest.digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255 and %02x pads to two digits, so every byte
            // yields exactly two lowercase hex characters, e.g. 0x0a gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * assets 中的文本文件，读取失败时为 ""
     */
    public static String getStringFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // The whole asset is buffered before decoding, so a multi-byte UTF-8 character is
            // never split across reads.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // In finally so the asset stream is closed on failure too; a close error is ignored
            // since the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
