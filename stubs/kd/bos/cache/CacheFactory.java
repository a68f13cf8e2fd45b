// Stand-in for the host platform's cache factory: one local memory cache per region and type.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final Map<String, LocalMemoryCache> caches = new HashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public synchronized LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
        return caches.computeIfAbsent(region + "/" + type, k -> new LocalMemoryCache(config));
    }

    /** Empties every cache (store reset). */
    public synchronized void clear() {
        caches.values().forEach(LocalMemoryCache::clear);
    }
}
