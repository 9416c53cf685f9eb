package com.belsator.abertis.aae.utils;

/**
 * Number helpers.
 */
public class NumberUtils {

    /**
     * True when the text is an int; null or other text gives false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int parseInteger(String s) {
        return Integer.parseInt(s);
    }

    /**
     * Value equality; two nulls are equal.
     */
    public static boolean equals(Number a, Number b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Same as equals: two nulls are equal.
     */
    public static boolean equalsNull(Number a, Number b) {
        return equals(a, b);
    }
}
