/*
 * A synchronized cache of at most 256 entries that evicts the least recently used one, built on an
 * access-ordered LinkedHashMap.
 */
package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** An in-memory cache that drops the least recently used entry beyond its capacity. */
public class LruCache<K, V> {
    private static final int CAPACITY = 256;

    /**
     * The access-order argument (true) makes get count as a use. removeEldestEntry runs after each
     * put, so adding a 257th entry drops the one least recently read or written.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > CAPACITY;
        }
    };

    /**
     * get is synchronized too, because a get on an access-ordered map reorders its entries.
     */
    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }
}
