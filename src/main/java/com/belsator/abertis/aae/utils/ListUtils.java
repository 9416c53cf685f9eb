package com.belsator.abertis.aae.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    /**
     * The elements that are instances of the class (subclasses included), in order. A null list
     * gives an empty one.
     */
    public static <T> LinkedList<T> filter(List<? super T> list, Class<T> type) {
        LinkedList<T> result = new LinkedList<T>();
        if (list != null) {
            for (Object o : list) {
                if (type.isInstance(o)) result.add(type.cast(o));
            }
        }
        return result;
    }

    /**
     * The values sorted as the locale sorts text.
     */
    public static List<String> asSortedList(Set<String> values, Locale locale) {
        List<String> list = new ArrayList<String>(values);
        Collections.sort(list, Collator.getInstance(locale));
        return list;
    }
}
