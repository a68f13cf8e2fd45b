// Stand-in for the host platform's remote service dispatcher: (cloud, app, service) routes to the stand-in class
// kd.<cloud>.<app>.mservice.<service> (one instance per class), whose public method of that name and argument count is called.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * Calls a local class by reflection instead of a remote service, taking the first public
     * method whose name and argument count match, whatever the argument types.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        String name = "kd." + cloud + "." + app + ".mservice." + service;
        try {
            Object target = SERVICES.computeIfAbsent(name, k -> {
                try {
                    return Class.forName(k).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("No service " + k, e);
                }
            });
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == params.length) {
                    return m.invoke(target, params);
                }
            }
            throw new IllegalArgumentException("No method " + method + " with " + params.length + " arguments in " + name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
