// Stand-in for the host platform's local memory cache: keeps at most the configured number of items (least recently
// used go first), each for the configured time to live.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {
    private final CacheConfigInfo config;
    private final Map<String, Object[]> items;

    public LocalMemoryCache(CacheConfigInfo config) {
        this.config = config;
        this.items = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return size() > config.getMaxItemSize();
            }
        };
    }

    public synchronized Object get(String key) {
        Object[] item = items.get(key);
        if (item != null && (long) item[1] < System.currentTimeMillis()) {
            items.remove(key);
            item = null;
        }
        return item == null ? null : item[0];
    }

    public synchronized void put(String key, Object value) {
        items.put(key, new Object[] {value, System.currentTimeMillis() + config.getTimeout() * 1000L});
    }

    public synchronized void remove(String key) {
        items.remove(key);
    }

    synchronized void clear() {
        items.clear();
    }
}
