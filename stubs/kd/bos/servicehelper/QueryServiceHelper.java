// Stand-in for the host platform's query helper: flat rows from the in-memory store (see MemoryStore).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = MemoryStore.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * algoKey is ignored, and the DataSet wraps rows that have already been fully loaded.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, selectFields, filters, orderBy));
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int limit) {
        List<Object> ids = new ArrayList<>();
        MemoryStore.query(entity, "id", filters, orderBy, limit).forEach(row -> ids.add(row.get("id")));
        return ids;
    }
}
