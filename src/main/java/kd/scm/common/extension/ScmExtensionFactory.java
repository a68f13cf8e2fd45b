/*
 * Resolves interface implementations named in a classpath text file. getRegistrations parses the
 * file once into interface name, then key, then class name; getExtensionFacotry keeps one factory
 * per interface, and each factory takes its key map when built. getExtension creates an
 * implementation by reflection on first use and caches it per key, and getDefaultExtension picks
 * the first key listed for that interface.
 */
package kd.scm.common.extension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 扩展服务工厂：按接口和键取注册的实现，每个注册一个实例。
 * 注册在资源 scm-extensions.txt 中，每行“接口全名 键 实现类全名”，#开头为注释。
 */
public class ScmExtensionFactory<T> {

    private static final String RESOURCE = "scm-extensions.txt";
    private static final Map<Class<?>, ScmExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();
    /**
     * Parsed once and shared by all factories; null until the first read, and guarded by the
     * synchronized getRegistrations.
     */
    private static Map<String, Map<String, String>> registrations;

    private final Class<T> type;
    private final Map<String, String> keyToImpl;
    private final Map<String, T> instances = new ConcurrentHashMap<>();

    private ScmExtensionFactory(Class<T> type) {
        this.type = type;
        // An interface absent from the file gets an empty map, so every lookup on it throws.
        this.keyToImpl = getRegistrations().getOrDefault(type.getName(), new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public static <T> ScmExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ScmExtensionFactory<T>) FACTORIES.computeIfAbsent(type, ScmExtensionFactory::new);
    }

    /**
     * 按键注册的实现；没有注册时抛出异常
     */
    public T getExtension(String key) {
        if (!keyToImpl.containsKey(key)) {
            throw new KDBizException(ResManager.loadKDString("接口{0}没有键为“{1}”的扩展实现。", "ScmExtensionFactory_0", "scm-mal-business", type.getName(), key));
        }
        // 不用 computeIfAbsent：实现类的构造可能再取同一接口的扩展
        T instance = instances.get(key);
        if (instance == null) {
            instance = newInstance(keyToImpl.get(key));
            // If another thread stored an instance meanwhile, keep the stored one so every caller
            // sees a single instance per key; the extra one is dropped.
            T existing = instances.putIfAbsent(key, instance);
            if (existing != null) {
                instance = existing;
            }
        }
        return instance;
    }

    /**
     * 第一个注册的实现；没有注册时抛出异常
     */
    public T getDefaultExtension() {
        if (keyToImpl.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("接口{0}没有扩展实现。", "ScmExtensionFactory_1", "scm-mal-business", type.getName()));
        }
        // keyToImpl is a LinkedHashMap filled in file order, so the first key is the first line
        // registered for this interface.
        return getExtension(keyToImpl.keySet().iterator().next());
    }

    private T newInstance(String implClassName) {
        try {
            // Needs a no-argument constructor the caller can access; a class that does not
            // implement the interface fails the cast and is reported the same way as a missing
            // class.
            return type.cast(Class.forName(implClassName).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new KDBizException(ResManager.loadKDString("扩展实现{0}创建失败：{1}", "ScmExtensionFactory_2", "scm-mal-business", implClassName, e.toString()));
        }
    }

    private static synchronized Map<String, Map<String, String>> getRegistrations() {
        if (registrations == null) {
            Map<String, Map<String, String>> map = new HashMap<>();
            InputStream in = ScmExtensionFactory.class.getClassLoader().getResourceAsStream(RESOURCE);
            // A missing file leaves the map empty, so lookups throw later instead of failing here.
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        // Any run of whitespace separates fields; a line "a.I jd a.JdImpl"
                        // registers key jd, while a line with two or four fields stops the whole
                        // load.
                        String[] parts = line.split("\\s+");
                        if (parts.length != 3) {
                            throw new IllegalStateException(RESOURCE + ": bad line: " + line);
                        }
                        // A repeated key for the same interface keeps the later class name.
                        map.computeIfAbsent(parts[0], k -> new LinkedHashMap<>()).put(parts[1], parts[2]);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(RESOURCE + " cannot be read", e);
                }
            }
            registrations = map;
        }
        return registrations;
    }
}
