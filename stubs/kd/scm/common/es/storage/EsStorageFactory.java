// Stand-in for the platform's Elasticsearch storage factory: one in-memory EsStorage per region.
package kd.scm.common.es.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EsStorageFactory {
    private static final Map<String, EsStorage> STORAGES = new ConcurrentHashMap<>();

    public static EsStorage getStorage(String region) {
        return STORAGES.computeIfAbsent(String.valueOf(region), k -> new EsStorage());
    }

    /** Empties every index of every region (for tests). */
    public static void clear() {
        STORAGES.clear();
    }
}
