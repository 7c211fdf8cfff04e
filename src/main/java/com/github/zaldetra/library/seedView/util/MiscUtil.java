/*
 * Static helpers that turn a string into a double or a trimmed list without throwing on null or
 * malformed input.
 */
package com.github.zaldetra.library.seedView.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 杂项工具
 */
public class MiscUtil {

    /**
     * 字符串转double，null或格式错误时返回0
     */
    public static double str2Double(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // Trimming lets " 3.5 " parse; text such as "abc" falls to the catch and gives 0.
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 按分隔符拆分为列表，每项去掉首尾空白。例如 "a, b,c" 和 "," 得到 [a, b, c]
     */
    public static List<String> str2List(String str, String separator) {
        List<String> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        // Pattern.quote makes the separator literal, so "." or "|" split as characters; split
        // drops trailing empty items, so "a,b," gives [a, b], while "a,,b" keeps an empty middle
        // item.
        for (String item : str.split(Pattern.quote(separator))) {
            list.add(item.trim());
        }
        return list;
    }
}
