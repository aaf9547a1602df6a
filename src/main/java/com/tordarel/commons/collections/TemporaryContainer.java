package com.tordarel.commons.collections;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Thread-safe map-like container that removes invalidated elements and ensures valid mapping of entries to an interval
 * of time. Both keys and values are of the generic type. This container is useful in the cases:
 * <ul>
 * <li>Values should be valid for limited period of time.</li>
 * <li>Mapping of values to interval should be preserved (each value always within last interval).</li>
 * </ul>
 * Invalidation of elements is triggered by the access methods of this container, e.g. <code>put</code>,
 * <code>get</code>, <code>containsKey</code>, <code>size</code> and <code>cleanup</code>. The validity interval is
 * given in milliseconds.
 * 
 * @param <K> type of keys
 * @param <V> type of values
 * 
 */
public class TemporaryContainer<K, V> {

    /**
     * The stamp is System.nanoTime at put. It also serves as the entry's key in timeMap.
     */
    protected static class TimestampedObject<T> {

        protected final T object;
        protected final Long timestamp;

        public TimestampedObject(T object, Long timestamp) {
            this.object = object;
            this.timestamp = timestamp;
        }

    }

    /**
     * Invariant: every key in map has exactly one entry in timeMap, keyed by its timestamp.
     * size(), eldestValue() and newestValue() depend on this.
     */
    protected Map<K, TimestampedObject<V>> map;
    // map for invalidation of keys
    protected NavigableMap<Long, K> timeMap;
    /**
     * Kept in nanoseconds, while the constructor takes milliseconds. For example, 1500 ms is
     * stored as 1500000000.
     */
    protected final long validityInterval; // nanoseconds

    public TemporaryContainer(long validityInterval) {
        this.map = new HashMap<K, TimestampedObject<V>>();
        this.timeMap = new TreeMap<Long, K>();
        // Zero or negative intervals are rejected.
        if (validityInterval <= 0) {
            throw new IllegalArgumentException("Validity interval must be positive.");
        }
        this.validityInterval = TimeUnit.MILLISECONDS.toNanos(validityInterval);
    }

    /**
     * Maps given key to given value. If container contains equal mapping before, stores <code>value</code> and
     * refreshes validity of an entry with given <code>key</code>.
     * 
     * @param key the key added or modified
     * @param value the value added or replacing old one
     * @return the previous object associated with key, or null if there was no mapping for key
     */
    public synchronized V put(K key, V value) {
        // Expired entries go first, so an expired value is never returned as the previous one.
        removeExpired();
        Long time = System.nanoTime();
        // timeMap is keyed by timestamp. A repeated stamp would overwrite another key's entry, and
        // that key would then never expire.
        while (timeMap.containsKey(time)) {
            time = System.nanoTime(); // avoiding time conflicts in map
        }
        // storing new value
        TimestampedObject<V> obsolete = map.put(key, new TimestampedObject<V>(value, time));
        if (obsolete != null) {
            // The old stamp is dropped so the key is tracked once. The refreshed entry then
            // expires from the new time.
            timeMap.remove(obsolete.timestamp);
        }
        timeMap.put(time, key);
        return obsolete != null ? obsolete.object : null;
    }

    /**
     * Removes temporary mapping defined for given key.
     * 
     * @param key the key to remove
     * @return previously stored value
     */
    public synchronized V remove(K key) {
        removeExpired();
        TimestampedObject<V> value = map.remove(key);
        if (value != null) {
            timeMap.remove(value.timestamp);
            return value.object;
        }
        return null;
    }

    /**
     * Removes all values in the map whose mapped value equals to the given value.
     * 
     * @param value the value to be removed from the map.
     * @return A set of keys whose values equal the parameter value.
     */
    public synchronized Set<K> removeByValue(V value) {
        removeExpired();
        Set<K> result = new HashSet<K>();
        Iterator<Map.Entry<K, TimestampedObject<V>>> itr = map.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<K, TimestampedObject<V>> entry = itr.next();
            TimestampedObject<V> eValue = entry.getValue();
            K eKey = entry.getKey();
            // Objects.equals lets a null value match entries holding null.
            if (Objects.equals(eValue.object, value)) {
                result.add(eKey);
                // Removal goes through the iterator to avoid ConcurrentModificationException.
                itr.remove();
                timeMap.remove(eValue.timestamp);
            }
        }
        return result;
    }

    /**
     * @return value stored by defined key or null if such a key is not in map.
     */
    public synchronized V get(K key) {
        removeExpired();
        final TimestampedObject<V> entry = map.get(key);
        return entry != null ? entry.object : null;
    }
    
    public synchronized boolean containsKey(K key){
        removeExpired();
        return map.containsKey(key);
    }

    public synchronized void clear() {
        map.clear();
        timeMap.clear();
    }

    /**
     * Finds entry with the oldest timestamp.
     * 
     * @return The oldest value
     */
    public synchronized V eldestValue() {
        removeExpired();
        Map.Entry<Long, K> oldest = timeMap.firstEntry();
        if (oldest != null) {
            // After removeExpired, the invariant guarantees this key is still in map.
            TimestampedObject<V> value = map.get(oldest.getValue());
            return value.object;
        }
        return null;
    }

    /**
     * Finds entry with the newest timestamp.
     * 
     * @return The newest value
     */
    public synchronized V newestValue() {
        removeExpired();
        Map.Entry<Long, K> newest = timeMap.lastEntry();
        if (newest != null) {
            TimestampedObject<V> value = map.get(newest.getValue());
            return value.object;
        }
        return null;
    }

    /**
     * Returns current name-value mappings of this container as a new {@link java.util.Map}.
     * 
     * @return {@link java.util.Map} with name-value mappings of this container
     */
    public synchronized Map<K, V> getMap() {
        Map<K, V> result = new HashMap<K, V>();

        removeExpired();

        for (K key : map.keySet()) {
            TimestampedObject<V> container = map.get(key);
            result.put(key, container.object);
        }
        return result;
    }

    /**
     * Removes all expired mappings from this container.
     */
    public synchronized void cleanup() {
        removeExpired();
    }
    
    /**
     * Finds entry with the smallest (oldest) timestamp.
     * 
     * @return The eldest entry's key, or <code>null</code> if this container is empty.
     */
    public synchronized K eldestKey() {
        removeExpired();
        Map.Entry<Long, K> e = timeMap.firstEntry();
        return e != null ? timeMap.firstEntry().getValue() : null;
    }

    /**
     * Finds entry with the biggest (newest) timestamp.
     * 
     * @return The newest entry's key, or <code>null</code> if this container is empty.
     */
    public synchronized K newestKey() {
        removeExpired();
        Map.Entry<Long, K> e = timeMap.lastEntry();
        return e != null ? timeMap.lastEntry().getValue() : null;
    }

    /**
     * @return number of mappings stored in this container.
     */
    public synchronized int size() {
        removeExpired();
        // By the invariant this equals map.size().
        return timeMap.size();
    }
    
    /**
     * @return validity interval of this container in milliseconds.
     */
    public long validityInterval(){
        return TimeUnit.NANOSECONDS.toMillis(validityInterval);
    }
    
    protected void removeExpired() {
        // The head map is inclusive, so an entry expires once now - stamp >= interval. Removing
        // through the view's iterator also removes from timeMap. Callers must hold the lock.
        Set<Map.Entry<Long, K>> expiredKeys = timeMap.headMap(System.nanoTime() - validityInterval, true).entrySet();
        Iterator<Map.Entry<Long, K>> it = expiredKeys.iterator();
        while (it.hasNext()) {
            Map.Entry<Long, K> e = it.next();
            map.remove(e.getValue()); // remove from the primary map by key
            it.remove(); // remove from head map
        }
    }
    
    /**
     * Creates a copy of this container with given {@link #validityInterval}.
     * 
     * @param cloneValidityInterval the validity interval for the clone. Must be positive.
     * @return a copy of this container.
     */
    public synchronized TemporaryContainer<K, V> clone(long cloneValidityInterval) {
        // The original timestamps are kept. A shorter interval therefore drops entries in the
        // clone that are already too old. Value objects are shared, not copied.
        TemporaryContainer<K,V> clone = new TemporaryContainer<K,V>(cloneValidityInterval);
        clone.map.putAll(this.map);
        clone.timeMap.putAll(this.timeMap);
        clone.removeExpired();
        return clone;
    }

}
