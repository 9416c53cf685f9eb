package com.belsator.abertis.aae.utils;

import java.util.Map;

/**
 * Null-safe Hashtable helpers: null counts as empty.
 */
public class HashtableUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
