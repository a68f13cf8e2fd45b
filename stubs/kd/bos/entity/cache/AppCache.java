// Stand-in for the host platform's per-app distributed cache (kept in memory): text values by key within a region.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, AppCache> REGIONS = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static AppCache get(String region) {
        return REGIONS.computeIfAbsent(region, k -> new AppCache());
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** Empties every region (store reset). */
    public static void clear() {
        REGIONS.clear();
    }
}
