/*
 * LinkedHashMap in access order that, after each insertion that pushes size above maxSize, passes
 * the least recently used entry to the callback and then evicts it.
 */
package dalladex.lib;

import java.util.Map;

public class LRUCache<K,V> extends java.util.LinkedHashMap<K, V>{
    private int maxSize;
    private CleanupCallback cleanupCallback;

    public LRUCache(int maxSize, CleanupCallback cleanupCallback) {
        // Initial capacity maxSize+1 with load factor 1 keeps one extra slot for the entry about
        // to be evicted.
        super(maxSize+1, 1F, true);
        this.maxSize = maxSize;
        this.cleanupCallback = cleanupCallback;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (this.size() > this.maxSize) {
            this.cleanupCallback.cleanup(eldest);
            return true;
        } else {
            return false;
        }
    }

    public interface CleanupCallback<K, V>{
        void cleanup(Map.Entry<K, V> eldest);
    }
}
