package com.belsator.abertis.aae.utils;

/**
 * Null-safe String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmptyTrim(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmptyTrim(String s) {
        return !isEmptyTrim(s);
    }

    /**
     * Two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean notEqual(String a, String b) {
        return !equals(a, b);
    }

    /**
     * Like equals, for any object (e.g. Boolean). Two nulls are equal.
     */
    public static boolean equalsNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * String.valueOf, but null stays null.
     */
    public static String toString(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /**
     * Joins the values with the separator: {"1","2"} and "," give "1,2".
     */
    public static String convert(String[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Trims a phrase and turns each run of blanks inside it into one space.
     */
    public static String trimPhrase(String s) {
        return s == null ? null : s.trim().replaceAll("\\s+", " ");
    }

    /**
     * Drops the leading blanks only.
     */
    public static String trimStart(String s) {
        return s == null ? null : s.replaceAll("^\\s+", "");
    }
}
