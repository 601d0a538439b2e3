package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers that take their conditions as callbacks.
 */
public final class ListUtil {
    private ListUtil() {
    }

    public interface IConditionalPredicate<T> {
        boolean apply(T item);
    }

    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T first, T second);
    }

    /**
     * @return a new list of the items the predicate accepts, in order; null for a null list
     */
    public static <T> List<T> filter(List<T> list, IConditionalPredicate<T> predicate) {
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> boolean containsWhere(List<T> list, IConditionalPredicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return a new list without the items that duplicate an earlier one, in order
     */
    public static <T> List<T> removeDuplicates(List<T> list, IDuplicateDetector<T> detector) {
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (T item : list) {
            boolean duplicate = false;
            for (T kept : result) {
                if (detector.isDuplicate(kept, item)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                result.add(item);
            }
        }
        return result;
    }
}
