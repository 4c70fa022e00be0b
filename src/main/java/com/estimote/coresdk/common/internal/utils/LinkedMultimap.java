/*
 * Maps each key to a list of values and also keeps an insertion-ordered list of every key–value
 * pair. put and both remove methods update the map and the entries list together, so the two stay
 * consistent. Every method is synchronized on the instance; put calling containsKey works because
 * the lock is reentrant.
 */
package com.estimote.coresdk.common.internal.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Multimap that also keeps its entries in insertion order.
 *
 * @param <K>
 * @param <V>
 */
public class LinkedMultimap<K, V> {

    private final Map<K, List<V>> map = new HashMap<>();
    private final List<Map.Entry<K, V>> entries = new LinkedList<>();

    public synchronized boolean isEmpty() {
        return this.map.isEmpty();
    }

    public synchronized int size() {
        return entries.size();
    }

    /**
     * Throws IndexOutOfBoundsException when empty.
     */
    public synchronized Map.Entry<K, V> firstEntry() {
        return entries.get(0);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Returns the stored list itself, so changing it does not update entries.
     */
    public synchronized List<V> getAll(K key) {
        return map.get(key);
    }

    /**
     * Lists are never left empty, because remove drops the key once its last value is removed.
     */
    public synchronized V getFirst(K key) {
        List<V> list = map.get(key);
        return list == null ? null : list.get(0);
    }

    public synchronized void put(K key, V value) {
        if (containsKey(key)) {
            map.get(key).add(value);
        } else {
            List<V> list = new ArrayList<>();
            list.add(value);
            map.put(key, list);
        }
        // Every put is recorded, including duplicates, so two put(a, 1) calls give size 2.
        entries.add(new AbstractMap.SimpleEntry<>(key, value));
    }

    /**
     * Removes only one occurrence of the pair. With entries [(a,1),(b,2),(a,1)], remove(a, 1)
     * leaves [(b,2),(a,1)], and a still maps to [1].
     */
    public synchronized void remove(K key, V value) {
        List<V> list = getAll(key);
        if (list != null) {
            list.remove(value);
            if (list.isEmpty()) {
                map.remove(key);
            }
        }

        for (Iterator<Map.Entry<K, V>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<K, V> next = iterator.next();
            if (next.getKey().equals(key) && next.getValue().equals(value)) {
                iterator.remove();
                break;
            }
        }
    }

    public synchronized void remove(K key) {
        map.remove(key);

        for (Iterator<Map.Entry<K, V>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<K, V> next = iterator.next();
            if (next.getKey().equals(key))
                iterator.remove();
        }
    }

    /**
     * For an absent key this returns null and changes nothing.
     */
    public synchronized V removeFirst(K key) {
        V value = getFirst(key);
        remove(key, value);
        return value;
    }

    public synchronized void clear() {
        map.clear();
        entries.clear();
    }
}
