/*
 * Helpers for joining strings and building lists. append and concat copy into a new ArrayList
 * sized exactly for the result.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * List helpers that return new lists and leave their arguments unchanged.
 */
final class ListUtils {
    static String reduceToString(List<String> list, String separator) {
        return String.join(separator, list);
    }

    /**
     * Joins with ", ". For example, [1, 2] mapped by String::valueOf gives "1, 2".
     */
    static <T> String reduceToString(List<T> list, Function<T, String> toString) {
        return reduceToString(list, toString, ", ");
    }

    static <T> String reduceToString(List<T> list, Function<T, String> toString, String separator) {
        return list.stream().map(toString).collect(Collectors.joining(separator));
    }

    /**
     * Copies the list and adds the item at the end. For example, [a, b] plus c gives [a, b, c]. A
     * null list throws from list.size().
     */
    static <T> List<T> append(List<T> list, T item) {
        final List<T> result = new ArrayList<>(list.size() + 1);
        result.addAll(list);
        result.add(item);
        return result;
    }

    /**
     * The first list's items come before the second's, and either list may be empty.
     */
    static <T> List<T> concat(List<T> first, List<T> second) {
        final List<T> result = new ArrayList<>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    private ListUtils() {
    }
}
