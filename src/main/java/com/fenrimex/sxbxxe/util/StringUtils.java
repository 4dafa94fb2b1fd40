/*
 * Null-safe emptiness checks: null and the zero-length string count as empty, whitespace does not.
 */
package com.fenrimex.sxbxxe.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
