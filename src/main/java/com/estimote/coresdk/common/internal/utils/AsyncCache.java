package com.estimote.coresdk.common.internal.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * It receives a minimum permissible time to make its garbage collection then
 * it clears its map from all values above that threshold.
 *
 * @param K - the key's type under which to insert something in cache.
 * @param V - the values that should be stored in cache.
 */
public class AsyncCache<K, V> {

    /**
     * An implementation must eventually call exactly one of onSuccess or onFailure. Until it does,
     * the key's callbacks stay registered, and every later get for that key only queues behind the
     * pending load.
     */
    public interface Loader<K, V> {
        void load(K key, CacheCallback<V> callback);
    }

    public interface CacheCallback<V> {
        void onSuccess(V value);

        void onFailure();
    }

    // concurrent maps, since the cache may be accessed from several threads
    private ConcurrentHashMap<K, CacheItem<K, V>> items = new ConcurrentHashMap<>();
    private ConcurrentHashMap<K, CallbacksPerKey<V>> callbacksPerKey = new ConcurrentHashMap<>();
    /**
     * Null means no sweep has run yet, so the first get always sweeps.
     */
    private Long lastGarbageCollection;
    private long garbageCollectionThresholdMs = TimeUnit.SECONDS.toMillis(30);
    private long createThresholdMs = TimeUnit.MINUTES.toMillis(10);
    private long lastUseThresholdMs = TimeUnit.MINUTES.toMillis(3);
    private Loader loader;

    public AsyncCache(Loader<K, V> loader) {
        this.loader = loader;
    }

    /**
     * default value is 10 minutes
     *
     * @param createThresholdMs
     */
    public void setCreateThresholdMs(long createThresholdMs) {
        this.createThresholdMs = createThresholdMs;
    }

    /**
     * default value is 3 minutes
     *
     * @param lastUseThresholdMs
     */
    public void setLastUseThresholdMs(long lastUseThresholdMs) {
        this.lastUseThresholdMs = lastUseThresholdMs;
    }

    /**
     * default value is 30 seconds
     *
     * @param garbageCollectionThresholdMs
     */
    public void setGarbageCollectionThresholdMs(long garbageCollectionThresholdMs) {
        this.garbageCollectionThresholdMs = garbageCollectionThresholdMs;
    }

    public void get(final K key, final CacheCallback<V> callback) {
        // The item is read before the sweep below, so an entry the sweep evicts is still served
        // once to this caller.
        CacheItem<K, V> item = items.get(key);
        long currentTime = System.currentTimeMillis();
        // if this is the first time we get something or if the past
        // garbage collection was made at least `garbageCollectionThresholdMs` ago
        // then make garbage collection
        if (lastGarbageCollection == null ||
                currentTime - lastGarbageCollection > garbageCollectionThresholdMs) {
            garbageCollection();
            lastGarbageCollection = currentTime;
        }

        // if the cache item with the provided `key` has already been downloaded
        // then return it using the provided `callback`
        if (item != null) {
            // useTime stays null until the first hit, so an entry that is never read expires only
            // through createThresholdMs.
            callback.onSuccess(item.value);
            item.useTime = System.currentTimeMillis();
        } else {
            final CallbacksPerKey finalCallbacks = callbacksPerKey.get(key);
            // if there isn't any loading for the provided `key` going on yet
            // we place a new entry in `callbacksPerKey`
            // and issue a new load using the provided `loader`
            if (finalCallbacks == null) {
                final CallbacksPerKey<V> callbacks = new CallbacksPerKey<>(Collections.synchronizedList(new ArrayList<CacheCallback<V>>()));
                callbacks.list.add(callback);
                CacheCallback<V> loaderCallback = new CacheCallback<V>() {
                    public void onSuccess(V result) {
                        CacheItem<K, V> item = new CacheItem<>();
                        item.key = key;
                        item.value = result;
                        item.createTime = System.currentTimeMillis();
                        // The value is stored before the waiting callbacks are notified, so a get
                        // arriving during notification is served from items directly.
                        items.put(key, item);

                        // we need to lock for writing because we need to remove the `callbacks`
                        // from the `callbacksPerKey` and make sure no other thread is trying
                        // to add another callback to them after a value is returned.
                        callbacks.lock.writeLock().lock();
                        try {
                            for (CacheCallback<V> callback : callbacks.list) {
                                callback.onSuccess(result);
                            }
                            callbacksPerKey.remove(key);
                        } finally {
                            callbacks.lock.writeLock().unlock();
                        }
                    }

                    // Nothing is cached and the pending entry is dropped, so the next get for this
                    // key starts a fresh load.
                    public void onFailure() {
                        callbacks.lock.writeLock().lock();
                        try {
                            for (CacheCallback<V> callback : callbacks.list) {
                                callback.onFailure();
                            }
                            callbacksPerKey.remove(key);
                        } finally {
                            callbacks.lock.writeLock().unlock();
                        }
                    }
                };
                // Registered before load is called, so a loader that completes synchronously still
                // finds this entry, notifies the first caller and removes it.
                callbacksPerKey.put(key, callbacks);
                loader.load(key, loaderCallback);
            } else {
                // a load for this `key` is already in progress, so only register the callback;
                // the write lock keeps this from interleaving with the callbacks being notified.
                boolean added = false;
                finalCallbacks.lock.writeLock().lock();
                try {
                    // the load may have finished and dropped this entry before the lock was taken
                    if (callbacksPerKey.get(key) == finalCallbacks) {
                        finalCallbacks.list.add(callback);
                        added = true;
                    }
                } finally {
                    finalCallbacks.lock.writeLock().unlock();
                }
                if (!added) {
                    get(key, callback);
                }
            }
        }
    }

    /**
     * Evicts an entry once it has been unused longer than lastUseThresholdMs, or once it is older
     * than createThresholdMs however often it is read. With the defaults, an item created at 0 and
     * read at 1 min is gone at the first sweep after 4 min. One read every minute still loses it
     * after 10 min. Sweeps run only from get, at most once per garbageCollectionThresholdMs.
     */
    public void garbageCollection() {
        Set<K> keysToRemove = new HashSet<>();
        long currentTime = System.currentTimeMillis();
        for (CacheItem<K, V> item : items.values()) {
            // A null useTime means the item was never read, so only its age counts.
            Long sinceUsed = item.useTime != null ? currentTime - item.useTime : null;
            long sinceCreated = currentTime - item.createTime;
            if ((sinceUsed != null && sinceUsed > lastUseThresholdMs)
                    || sinceCreated > createThresholdMs) {
                keysToRemove.add(item.key);
            }
        }
        ((AbstractMap<K, CacheItem<K, V>>) items).keySet().removeAll(keysToRemove);
    }

    /**
     * @param V - type of the value which is the target of all callbacks for a particular cache key.
     */
    private static class CallbacksPerKey<V> {
        public final List<CacheCallback<V>> list;
        public final ReadWriteLock lock;

        public CallbacksPerKey(List<CacheCallback<V>> list) {
            this.list = list;
            this.lock = new ReentrantReadWriteLock();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CallbacksPerKey that = (CallbacksPerKey) o;

            // Equality and the hash follow the list contents, not the lock.
            return list != null ? list.equals(that.list) : that.list == null;

        }

        @Override
        public int hashCode() {
            return list != null ? list.hashCode() : 0;
        }
    }

    private static class CacheItem<K, V> {
        K key;
        V value;
        long createTime;
        Long useTime;
    }
}
