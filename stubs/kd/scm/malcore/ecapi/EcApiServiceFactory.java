// Stand-in for the EC API client factory: one instance per client class; the clients answer from EcPlatformStandIn.
package kd.scm.malcore.ecapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EcApiServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T serviceOf(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
