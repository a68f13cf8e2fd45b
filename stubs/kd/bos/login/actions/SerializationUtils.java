// Stand-in for the host platform login module's JSON serializer (same behaviour as the data-entity one).
package kd.bos.login.actions;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(value);
    }
}
