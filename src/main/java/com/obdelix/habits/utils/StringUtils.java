package com.obdelix.habits.utils;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Weighted length, as in ChineseInputFilter: chars below 128 count 1, others 2. null gives 0.
     */
    public static int getLength(String s) {
        if (s == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += s.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
