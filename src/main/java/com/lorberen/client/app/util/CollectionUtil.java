package com.lorberen.client.app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CollectionUtil {

    private CollectionUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * null 或者没有元素
     */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 可增删的列表；null 得到空列表
     */
    public static List<String> arrayToLinkedList(String[] array) {
        List<String> list = new LinkedList<>();
        if (array != null) {
            for (String s : array) {
                list.add(s);
            }
        }
        return list;
    }

    public static List<Long> arrayToList(long[] array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (long v : array) {
                list.add(v);
            }
        }
        return list;
    }
}
