// Stand-in for the host platform's business data helper: loads whole objects (copies) from the in-memory store, and
// makes new ones with the metadata defaults.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters) {
        return MemoryStore.load(entity, selectProps, filters, null).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = MemoryStore.find(type.getName(), pk);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : load(pks, EntityMetadataCache.getDataEntityType(entity))) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProps, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : load(entity, selectProps, filters)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return MemoryStore.find(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject loadSingle(String entity, String selectProps, QFilter[] filters) {
        DynamicObject[] objs = load(entity, selectProps, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    /**
     * selectProps is ignored here, so the whole object comes back rather than only the selected
     * properties.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProps) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProps, QFilter[] filters) {
        return loadSingle(entity, selectProps, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        obj.applyDefaults();
        return obj;
    }

    /**
     * useDefault and option are ignored, so defaults are applied even when useDefault is false.
     */
    public static DynamicObject newDynamicObject(String entity, boolean useDefault, OperateOption option) {
        return newDynamicObject(entity);
    }
}
