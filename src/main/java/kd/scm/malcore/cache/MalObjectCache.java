/*
 * Keeps one shared key-to-object store per object class. The static get(Class) returns the store
 * for a class and creates it only once, while the instance get and put read and write its entries.
 */
package kd.scm.malcore.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 商城对象缓存：每种对象类型一个缓存区，按键存取
 */
public class MalObjectCache<T> {

    private static final Map<Class<?>, MalObjectCache<?>> CACHES = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null keys and values, so put with either throws
     * NullPointerException.
     */
    private final Map<String, T> values = new ConcurrentHashMap<>();

    /**
     * 该类型对象的缓存区
     */
    @SuppressWarnings("unchecked")
    public static <T> MalObjectCache<T> get(Class<T> clazz) {
        return (MalObjectCache<T>) CACHES.computeIfAbsent(clazz, c -> new MalObjectCache<>());
    }

    /**
     * 按键取对象，没有时返回null
     */
    public T get(String key) {
        return values.get(key);
    }

    public void put(String key, T value) {
        values.put(key, value);
    }
}
