package com.tordarel.commons.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Special container for storing elements with their time stamp.
 * Could be used for any purposes, where you need to temporary store some elements that
 * becomes obsolete or in some way invalid in defined time.
 * It must be periodically cleaning up obsolete or invalid elements, based on it's time stamp
 * and time period, when they become obsolete.
 *  
 * @param <E> key of the container
 * @param <F> content of the container
 */
@Deprecated
public class TimeStampedContainer<E, F> {
    
    /**
     * Stamped with wall-clock time when constructed.
     */
    static class TimeStampedObject<S> {

        private final long timestamp;
        private final S data;

        public TimeStampedObject(S data) {
            this.data = data;
            this.timestamp = System.currentTimeMillis();
        }

    }

    private final Map<E, TimeStampedObject<F>> map = new HashMap<E, TimeStampedObject<F>>();
    /**
     * Given in milliseconds and not checked. With zero or negative values, every element is
     * invalid immediately.
     */
    private final long validInterval;
    /**
     * Zero makes the first call do a full sweep.
     */
    private long nextCleanup = 0;
    
    /**
     * Create new container and set a time interval
     * @param validInterval how long the timestamp is valid
     */
    public TimeStampedContainer(long validInterval) {
        this.validInterval = validInterval;
    }
    
    /**
     * Insert a key and corresponding value into map
     * 
     * @param key defines key for the value
     * @param value value to store
     */
    public synchronized void put(E key, F value) {
        cleanup();
        map.put(key, new TimeStampedObject<F>(value));
    }
    
    /**
     * Obtain data for given key
     * 
     * @param key key for searched value
     * @return data from container to given key, or <code>null</code> - if no key found or if key is no longer valid
     */
    public synchronized F get(E key) {
        cleanup();
        TimeStampedObject<F> val = map.get(key);
        if (val == null)
            return null;
        // Validity is checked here because the sweep runs only now and then. Expired entries
        // linger until they are read or the next sweep runs.
        if (isValid(val))
            return val.data;
        map.remove(key);
        return null;
    }
    
    /**
     * Remove a pair from container for given key
     * @param key key for which the pair should be removed
     * @return Removed element for given key, or <code>null</code> - if no key found
     */
    public synchronized F remove(E key) {
        cleanup();
        TimeStampedObject<F> element = map.remove(key);
        // No validity check is made, so an expired value can be returned.
        return (element != null) ? element.data : null;
    }
    
    /**
     * Remove all items in container
     */
    public synchronized void clear() {
        map.clear();
    }
    
    /**
     * Check for obsolescence of given value
     * 
     * @param val {@link TimeStampedObject} that should be checked
     * @return <code>true</code> if element is not obsolete, <code>false</code> otherwise
     */
    private boolean isValid(TimeStampedObject<F> val) {
        return isValid(val, System.currentTimeMillis());
    }
    
    /**
     * Check for obsolescence of given value
     * 
     * @param val {@link TimeStampedObject} that should be checked
     * @param time current time, for which the obsolescence check is considered
     * @return <code>true</code> if element is not obsolete, <code>false</code> otherwise
     */
    private boolean isValid(TimeStampedObject<F> val, long time) {
        // With stamp 1000 and interval 500, an element is valid through 1499 and invalid at 1500.
        return (val.timestamp + validInterval) > time;
    }
    
    /** Remove all non-valid elements.
     */
    private synchronized void cleanup() {
        // A full sweep runs at most once per 10 intervals. With an interval of 500 ms, that is
        // every 5000 ms.
        if (nextCleanup > System.currentTimeMillis())
            return; //do not perform clean-up too often
        long time = System.currentTimeMillis();
        // Keys are collected first and removed afterwards, so keySet is not modified while it is
        // iterated.
        List<E> keysToRemove = new ArrayList<E>(map.size());
        for (E key : map.keySet()) {
            if (!isValid(map.get(key), time))
                keysToRemove.add(key);
        }
        for (E key : keysToRemove)
            map.remove(key);
        nextCleanup = System.currentTimeMillis() + 10L * validInterval; //do not perform clean-up too often
    }
    
}
