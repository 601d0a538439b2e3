package com.brivitra.patientengagement.core.utilities;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers that take their conditions as callbacks. Each returns a new map and leaves the given
 * one unchanged.
 */
public final class MapUtil {
    private MapUtil() {
    }

    public interface IConditionalPredicate<K, V> {
        boolean apply(K key, V value);
    }

    public interface ITransformPredicate<K, V> {
        AbstractMap.SimpleEntry<K, V> transform(K key, V value);
    }

    /**
     * @return the entries the predicate accepts; null for a null map
     */
    public static <K, V> HashMap<K, V> filter(HashMap<K, V> map, IConditionalPredicate<K, V> predicate) {
        if (map == null) {
            return null;
        }
        HashMap<K, V> result = new HashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * @return every entry replaced by what the predicate makes of it; null for a null map
     */
    public static <K, V> HashMap<K, V> transform(HashMap<K, V> map, ITransformPredicate<K, V> predicate) {
        if (map == null) {
            return null;
        }
        HashMap<K, V> result = new HashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            AbstractMap.SimpleEntry<K, V> transformed = predicate.transform(entry.getKey(), entry.getValue());
            if (transformed != null) {
                result.put(transformed.getKey(), transformed.getValue());
            }
        }
        return result;
    }

    public static <K, V> boolean containsKeyWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate) {
        if (map != null) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                if (predicate.apply(entry.getKey(), entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the map with the entries the predicate accepts replaced by the one given entry
     */
    public static <K, V> HashMap<K, V> replaceWhere(HashMap<K, V> map, K key, V value, IConditionalPredicate<K, V> predicate) {
        HashMap<K, V> result = new HashMap<>();
        boolean replaced = false;
        if (map != null) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                if (predicate.apply(entry.getKey(), entry.getValue())) {
                    replaced = true;
                } else {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (replaced) {
            result.put(key, value);
        }
        return result;
    }

    /**
     * @return the value of the first entry the predicate accepts, or null
     */
    public static <K, V> V getFirstValueWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate) {
        if (map != null) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                if (predicate.apply(entry.getKey(), entry.getValue())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
