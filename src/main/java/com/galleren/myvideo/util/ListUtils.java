/*
 * Treats null and empty lists alike in a single check.
 */
package com.galleren.myvideo.util;

import java.util.List;

public class ListUtils {

    /**
     * 列表为空（null 或没有元素）
     */
    public static boolean equalsNull(List<?> list) {
        return list == null || list.isEmpty();
    }
}
