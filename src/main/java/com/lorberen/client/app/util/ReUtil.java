/*
 * Regex helpers over java.util.regex. They collect every match with its offsets, read the groups
 * of the first match, take group 1 of the first match, or blank out one group inside each match
 * while keeping the string's length.
 */
package com.lorberen.client.app.util;

import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReUtil {

    /**
     * @return regex 在 source 中的全部匹配
     */
    public static List<MatchInfo> getMatchesByRepeat(String regex, String source) {
        List<MatchInfo> matchInfoList = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        // Each find resumes after the previous match, so matches never overlap. For example,
        // "\\d+" on "a12b3" gives "12" at 1..3 and "3" at 4..5, with the end exclusive.
        while (matcher.find()) {
            MatchInfo matchInfo = new MatchInfo();
            matchInfo.string = matcher.group();
            matchInfo.start = matcher.start();
            matchInfo.end = matcher.end();
            matchInfoList.add(matchInfo);
        }

        return matchInfoList;
    }

    public static List<String> getMatchGroups(String regex, String source) {
        List<String> groupList = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        if (!matcher.find()) {
            return groupList;
        }

        // Only the first match is read, and groups that took no part in it are added as null. For
        // "(\\w+)@(\\w+)" on "x a@b" the list is ["a", "b"].
        for (int i = 1; i < matcher.groupCount() + 1; ++i) {
            groupList.add(matcher.group(i));
        }
        return groupList;
    }

    /**
     * 注意 regex 里的括号括住的就是要获取的值
     *
     * @return 未匹配或 regex 没有分组时返回 null
     */
    public static MatchInfo getFirstMatch(String regex, String source) {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        MatchInfo matchInfo = null;
        if (matcher.find()) {
            if (matcher.groupCount() < 1) {
                return null;
            }

            matchInfo = new MatchInfo();
            matchInfo.string = matcher.group(1); // 注意 regex 里的括号括住的就是要获取的值
            // start and end belong to the whole match, not to group 1. For example, "id=(\\d+)" on
            // "x id=42" gives string "42", start 2, end 7.
            matchInfo.start = matcher.start();
            matchInfo.end = matcher.end();
        }
        return matchInfo;
    }

    public static boolean isValid(MatchInfo matchInfo) {
        // Also false when group 1 took no part in the match, which leaves string null.
        return matchInfo != null && matchInfo.string != null && matchInfo.string.length() > 0;
    }

    public static String replaceGroupToBlank(String source, String regex, int groupIndex) {
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(source);
        // 用 appendReplacement 和 appendTail 把每个匹配里的目标分组替换成等长的空格后放入 StringBuffer
        StringBuffer buffer = new StringBuffer(source.length());
        int replaceCount = 0;
        while (matcher.find()) {
            String aimStr = matcher.group(groupIndex);
            String blankStr = makeBlankString(aimStr.length());

            String wholeStr = matcher.group(0);
            // This is the offset of the group inside the whole match. The spaces have the group's
            // length, so every later offset in the result stays as in source; for example,
            // "<b>(.*?)</b>" with group 1 on "<b>hi</b>" turns "hi" into two spaces.
            int aimStart = matcher.start(groupIndex) - matcher.start();
            // quoteReplacement keeps any '$' or '\\' in the matched text literal instead of
            // reading it as a group reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(wholeStr.substring(0, aimStart) + blankStr + wholeStr.substring(aimStart + aimStr.length())));
            replaceCount++;
        }
        matcher.appendTail(buffer);
        if (replaceCount > 0) {
            L.e("HtmlSplitter", "replaceGroupToBlank() replaceCount = " + replaceCount);
        }
        return buffer.toString();
    }

    private static String makeBlankString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    public static class MatchInfo {
        public String string;
        public int start;
        public int end;
    }
}
